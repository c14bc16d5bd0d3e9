package com.ek.emojikeyboard.utils;

import android.util.Log;

/**
 * Debug logger: writes the message to logcat at debug level.
 */
public class DebugLog {
    private static final String TAG = "EmojiKeyboard";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
