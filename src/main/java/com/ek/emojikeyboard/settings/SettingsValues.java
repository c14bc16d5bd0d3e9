package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The settings of one input session, read when it starts and after the setting panel changes one.
 */
public class SettingsValues {
    public final boolean vibrateOn;
    /** The setting panel's auto-correction toggle (on by default). */
    public final boolean autoCorrectionOn;

    public SettingsValues(SharedPreferences prefs, Resources res) {
        vibrateOn = PreferenceHelper.readVibrationEnabled(prefs, res);
        autoCorrectionOn = prefs.getBoolean("pref_key_auto_correction", true);
    }
}
