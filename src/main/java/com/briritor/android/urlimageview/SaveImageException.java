package com.briritor.android.urlimageview;

/**
 * 画像の保存に失敗した時に投げる例外
 */
public class SaveImageException extends Exception {

}
