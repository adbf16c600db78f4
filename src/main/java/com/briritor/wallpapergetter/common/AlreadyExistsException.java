package com.briritor.wallpapergetter.common;

/**
 * 保存先にすでに存在していたときに投げる例外
 *
 */
public class AlreadyExistsException extends Exception {

}
