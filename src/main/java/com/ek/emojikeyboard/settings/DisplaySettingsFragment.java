/*
 * Shows the display settings and marks the theme for a reload whenever a stored value changes
 * while the screen is resumed. The changed key is not checked, so any preference change triggers
 * the reload.
 */
package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.ThemeManager;

public final class DisplaySettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_display);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The keyboard reads these when its view is built: build it anew when it shows next.
        ThemeManager.setReloadPending(true);
    }
}
