/*
 * Names the stored setting keys in one place and pairs each read with its default, so callers
 * never repeat a key or a default. Writes use apply, which updates memory at once and saves to
 * disk in the background. Defaults for the popup, vibration and sound come from boolean resources
 * and can differ by configuration; the other defaults are fixed in code.
 */
package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ek.emojikeyboard.R;

/**
 * Reads and writes the keyboard's stored settings.
 */
public class PreferenceHelper {
    /**
     * These strings are the keys that are stored, so renaming one loses the values users already
     * saved under the old key.
     */
    public static final String KEY_DISABLE_BITMAP_KEYS = "disable_bitmap_keys";
    public static final String KEY_HEIGHT_RATIO = "pref_keyboard_height_scale";
    public static final String KEY_EMOJI_THEME = "emoji_theme";
    public static final String KEY_POPUP_ON = "popup_on";
    public static final String KEY_VIBRATE_ON = "vibrate_on";
    public static final String KEY_SOUND_ON = "sound_on";

    /** Whether keys are drawn with their labels instead of bitmap icons. */
    public static boolean readBitmapKeysDisabled(SharedPreferences prefs) {
        return prefs.getBoolean(KEY_DISABLE_BITMAP_KEYS, false);
    }

    /** The keyboard height ratio, -1 for the default height. */
    public static float readKeyboardHeightRatio(SharedPreferences prefs) {
        // -1 means no ratio was ever written.
        return prefs.getFloat(KEY_HEIGHT_RATIO, -1f);
    }

    public static void writeKeyboardHeightRatio(SharedPreferences prefs, float ratio) {
        prefs.edit().putFloat(KEY_HEIGHT_RATIO, ratio).apply();
    }

    public static String readEmojiTheme(SharedPreferences prefs) {
        // null when no emoji theme has been saved.
        return prefs.getString(KEY_EMOJI_THEME, null);
    }

    public static void writeEmojiTheme(SharedPreferences prefs, String theme) {
        prefs.edit().putString(KEY_EMOJI_THEME, theme).apply();
    }

    public static boolean hasPopupOption(Resources res) {
        // A resource flag, not a user setting: it decides whether the popup option applies at all.
        return res.getBoolean(R.bool.config_enable_show_popup_on_keypress);
    }

    public static boolean readKeyPreviewPopupEnabled(SharedPreferences prefs, Resources res) {
        // The user's stored choice wins; when there is none, the resource default applies.
        return prefs.getBoolean(KEY_POPUP_ON, res.getBoolean(R.bool.config_default_key_preview_popup));
    }

    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(KEY_VIBRATE_ON, res.getBoolean(R.bool.config_default_vibration_enabled));
    }

    public static boolean readKeypressSoundEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(KEY_SOUND_ON, res.getBoolean(R.bool.config_default_sound_enabled));
    }
}
