/*
 * Exposes one static method that receives preferences and changes nothing.
 */
package com.ek.emojikeyboard.prefs;

import android.content.SharedPreferences;

public final class PrefsUtil {

    public static void applyDefaults(final SharedPreferences sharedPreferences) {
    }
}
