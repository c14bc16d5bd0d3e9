/*
 * Static logging wrapper: each of w, d, v, e and i writes the message under the fixed tag "hj" at
 * the matching android.util.Log level, but only while mShowLog is true. mShowLog is private and
 * starts true, and nothing in this class assigns it, so every call logs.
 */
package com.ek.emojikeyboard.giphy.utils;

import android.util.Log;

public class Logs {
    private static boolean isInited = false;
    private static boolean mShowLog = true;
    private static final String TAG = "hj";

    private static void checkDebug(){
    }

    public static void w(String msg){
        checkDebug();
        if (mShowLog) {
            Log.w(TAG, msg);
        }
    }

    public static void d(String msg){
        checkDebug();
        if (mShowLog) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg){
        checkDebug();
        if (mShowLog) {
            Log.v(TAG, msg);
        }
    }

    public static void e(String msg){
        checkDebug();
        if (mShowLog) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg){
        checkDebug();
        if (mShowLog) {
            Log.i(TAG, msg);
        }
    }
}
