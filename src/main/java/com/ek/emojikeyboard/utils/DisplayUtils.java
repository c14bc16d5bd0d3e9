package com.ek.emojikeyboard.utils;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.settings.PreferenceHelper;

/**
 * Keyboard sizes in pixels.
 */
public class DisplayUtils {

    public static int getKeyboardWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    /** The keyboard height at ratio 1.0. */
    public static int getKeyboardHeight(Resources res) {
        return res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
    }

    /** The keyboard height scaled by the stored height ratio (default preferences when prefs is null). */
    public static int getKeyboardHeight(Resources res, SharedPreferences prefs) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ImeApplication.getContext());
        }
        float ratio = PreferenceHelper.readKeyboardHeightRatio(prefs);
        int height = getKeyboardHeight(res);
        return ratio == -1 ? height : (int) (height * ratio);
    }
}
