/*
 * Builds the keyboard's file locations under external storage, stores the chosen font string in
 * the default shared preferences and checks connectivity. The string saveCurrentFont writes is the
 * one getCurrentFont returns later.
 */
package com.ek.emojikeyboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Storage paths, the stored font setting, the network check and a view lookup.
 */
public class ViewUtils {
    /**
     * Evaluated once when the class loads, so every path built from it uses the storage directory
     * of that moment.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/EmojiKeyboard/";
    public static final String FONT_DIR = ROOT_PATH + "font/";

    private static final String KEY_FONT = "font_setting";

    /** The stored font, "family;style;appName;pkg;path;" as FontInfo.toDataString writes it, or null. */
    public static String getCurrentFont(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FONT, null);
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * getCurrentFont right after this sees the new string.
     */
    public static void saveCurrentFont(Context context, String font) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_FONT, font).apply();
    }

    /**
     * Returns true, meaning no network, when there is no connectivity service, no active network,
     * or an active network that is not connected.
     */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static class ViewFinder {
        public static View find(View parent, int id) {
            return parent.findViewById(id);
        }
    }
}
