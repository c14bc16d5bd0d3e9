/*
 * Takes a snapshot of the session settings into final fields when it is built, so a later change
 * needs a new instance. The toggles come through PreferenceHelper with resource defaults; the
 * durations, volume and auto-correction are read directly with fixed defaults.
 */
package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * The settings of one input session, read when it starts and after the setting panel changes one.
 */
public class SettingsValues {
    public final boolean vibrateOn;
    /** How long a key press vibrates, in milliseconds. */
    public final int vibrationDuration;
    public final boolean soundOn;
    /** The key click's volume, 0.0 to 1.0. */
    public final float soundVolume;
    /** Whether a pressed key's label shows in a popup above it. */
    public final boolean popupOn;
    /** How long the popup stays after the key is released, in milliseconds. */
    public final int popupDismissDelay;
    /** The setting panel's auto-correction toggle (on by default). */
    public final boolean autoCorrectionOn;

    public SettingsValues(SharedPreferences prefs, Resources res) {
        vibrateOn = PreferenceHelper.readVibrationEnabled(prefs, res);
        vibrationDuration = prefs.getInt("pref_vibration_duration_settings", 20);
        soundOn = PreferenceHelper.readKeypressSoundEnabled(prefs, res);
        // Stored as a whole percentage: the default 50 becomes 0.5 and 100 becomes 1.0. Dividing
        // by 100f keeps the division from being integer division.
        soundVolume = prefs.getInt("pref_keypress_sound_volume", 50) / 100f;
        popupOn = PreferenceHelper.readKeyPreviewPopupEnabled(prefs, res);
        popupDismissDelay = prefs.getInt("pref_key_preview_popup_dismiss_delay", 100);
        autoCorrectionOn = prefs.getBoolean("pref_key_auto_correction", true);
    }
}
