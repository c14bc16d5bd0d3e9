/*
 * Shows the custom input style settings from R.xml.prefs_screen_custom_input_style, with the
 * change listening and helpers of BasePreferenceFragment.
 */
package com.ek.emojikeyboard.settings;

import android.os.Bundle;

import com.ek.emojikeyboard.R;

public final class CustomInputStyleSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_custom_input_style);
    }
}
