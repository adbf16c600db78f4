/*
 * Wraps the android.util.Log debug and error calls, splitting any message longer than 1000
 * characters into consecutive chunks so each logcat entry stays short. Each public method gets the
 * chunk list from splitMsg and writes every entry, in order, under the same tag and level.
 */
package com.briritor.wallpapergetter.common;

import java.util.ArrayList;
import java.util.List;

/**
 * ロガー
 *
 */
public final class Log {

    /** 出力を分割しないサイズ */
    private static final int MAX_OUTPUT_LENGTH_BYTE = 4065;
    /** logcatへの出力の上限サイズ */
    private static final int MAX_OUTPUT_LENGTH_STRING = 1000;

    /**
     * プライベートコンストラクタ
     */
    private Log() {
    }

    /**
     * 引数msgをlogcatに出力する
     * 
     * @param tag
     * @param msg
     */
    public static void d(String tag, String msg) {
        // A message of 1000 characters or fewer yields a one-entry list, so this makes a single
        // call.
        List<String> splitMsgList = splitMsg(msg);
        for (int i = 0; i < splitMsgList.size(); i++) {
            android.util.Log.d(tag, splitMsgList.get(i));
        }
    }

    /**
     * 引数msgをlogcatに出力する
     * 
     * @param tag
     * @param msg
     * @param tr
     */
    public static void d(String tag, String msg, Throwable tr) {
        List<String> splitMsgList = splitMsg(msg);
        for (int i = 0; i < splitMsgList.size(); i++) {
            // The throwable is passed with every chunk, so its stack trace is printed once per
            // entry.
            android.util.Log.d(tag, splitMsgList.get(i), tr);
        }
    }

    public static void e(String tag, String msg) {
        List<String> splitMsgList = splitMsg(msg);
        for (int i = 0; i < splitMsgList.size(); i++) {
            android.util.Log.e(tag, splitMsgList.get(i));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        List<String> splitMsgList = splitMsg(msg);
        for (int i = 0; i < splitMsgList.size(); i++) {
            android.util.Log.e(tag, splitMsgList.get(i), tr);
        }
    }

    /**
     * 引数msgを分割する
     * 
     * @param msg
     * @return
     */
    private static List<String> splitMsg(String msg) {
        List<String> splitMsgList = new ArrayList<String>();
        // バイト数
        int msgByteNum = msg.getBytes().length;
        // The split counts UTF-16 chars, not bytes. For length 2500, 2500 / 1000 is 2, and 2000 <
        // 2500 adds one, giving 3 chunks (0–1000, 1000–2000, 2000–2500) between the two marker
        // lines, 5 entries in all. A length of exactly 2000 gives 2 chunks with no round-up.
        if (msg.length() > MAX_OUTPUT_LENGTH_STRING) {

            // 文字列数
            int splitNumCount = msg.length() / MAX_OUTPUT_LENGTH_STRING;
            if (splitNumCount * MAX_OUTPUT_LENGTH_STRING < msg.length()) {
                splitNumCount += 1;
            }
            splitMsgList.add("**********AUTO SPLIT ---------->>>");
            for (int i = 0; i < splitNumCount; i++) {
                int startIndex = i * MAX_OUTPUT_LENGTH_STRING;
                int endIndex = startIndex + MAX_OUTPUT_LENGTH_STRING;
                // Only the last chunk can be short; clamping keeps substring inside the string.
                if (endIndex > msg.length()) {
                    endIndex = msg.length();
                }
                String splitMsg = msg.substring(startIndex, endIndex);
                splitMsgList.add(splitMsg);
            }
            splitMsgList.add("**********AUTO SPLIT <<<----------");
        } else {
            splitMsgList.add(msg);
        }

        return splitMsgList;

    }
}
