/*
 * Shows the gesture typing preference screen from its XML resource and reports an analytics event
 * each time the fragment is created.
 */
package com.ek.emojikeyboard.settings;

import android.os.Bundle;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.R;

public final class GestureSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_gesture);
        AnalyticsAgent.onEvent(getActivity(), "setting_click_para", "Gesture Typing");
    }
}
