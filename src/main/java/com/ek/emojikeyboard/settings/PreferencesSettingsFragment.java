/*
 * Builds the general preferences screen. It hides options that the device or configuration cannot
 * support, binds three seek-bar preferences to int-backed stores with their defaults and display
 * formats, and enables the dependent sliders only while their feature is on.
 * onSharedPreferenceChanged recomputes those enabled states after every preference change, and
 * onResume refreshes the voice input key.
 */
package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.analytics.agent.AnalyticsAgent;
import com.ek.emojikeyboard.EmojiManager;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.VibrationManager;

import java.util.Locale;

public final class PreferencesSettingsFragment extends BasePreferenceFragment {
    /**
     * Evaluated once when the class loads; the voice input key is enabled only on Jelly Bean or
     * later.
     */
    private static final boolean jellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_screen_preferences);
        Resources res = getResources();
        // Make sure the manager is initialized before it is used below.
        EmojiManager.init(getActivity());

        if (!res.getBoolean(R.bool.config_enable_show_voice_key_option)) {
            hidePreference("pref_voice_input_key");
        }

        if (!VibrationManager.getInstance().hasVibrator()) {
            hidePreference("vibrate_on");
        }
        if (!PreferenceHelper.hasPopupOption(res)) {
            hidePreference("popup_on");
        }
        // Defaults used while a key is unset: 20 ms of vibration, 50% volume and a 100 ms dismiss
        // delay. The format builds the summary, e.g. 50 with "%d%%" shows as 50%.
        bindSeekBarPreference("pref_vibration_duration_settings", 20, "%d ms");
        bindSeekBarPreference("pref_keypress_sound_volume", 50, "%d%%");
        bindSeekBarPreference("pref_key_preview_popup_dismiss_delay", 100, "%d ms");
        // Sets the initial enabled state of the vibration and volume sliders before any change
        // arrives.
        updateAudioVibrationPrefs();
        AnalyticsAgent.onEvent(getActivity(), "setting_click_para", "Preferences");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update voice input key preferernce.
        final Preference voiceInputKey = findPreference("pref_voice_input_key");
        // When the key is found, the manager is refreshed and the key's enabled state and summary
        // follow the API level.
        if (voiceInputKey != null) {
            EmojiManager.getInstance().refresh();
            voiceInputKey.setEnabled(jellyBeanOrLater);
            voiceInputKey.setSummary(
                    jellyBeanOrLater ? null : getText(R.string.voice_input_disabled_summary));
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        Resources res = getResources();
        // The dismiss delay only matters while key popups are on, so its enabled state follows the
        // popup setting.
        if (key.equals("popup_on")) {
            setPreferenceEnabled("pref_key_preview_popup_dismiss_delay",
                    PreferenceHelper.readKeyPreviewPopupEnabled(prefs, res));
        }
        // Runs for every changed key, not only the vibration and sound keys.
        updateAudioVibrationPrefs();
    }

    private void bindSeekBarPreference(String key, int defaultValue, String format) {
        Preference preference = findPreference(key);
        // Nothing is bound when the key resolves to no preference or to another preference type.
        if (preference instanceof SeekBarDialogPreference) {
            ((SeekBarDialogPreference) preference).bindValueStore(
                    new IntValueStore(getSharedPreferences(), defaultValue, format));
        }
    }

    /**
     * Keeps a seek-bar preference's value as an int under its key; the default applies while the
     * key is unset. Dragging previews nothing.
     */
    private static final class IntValueStore implements SeekBarDialogPreference.ValueStore {
        private final SharedPreferences prefs;
        private final int defaultValue;
        private final String format;

        IntValueStore(SharedPreferences prefs, int defaultValue, String format) {
            this.prefs = prefs;
            this.defaultValue = defaultValue;
            this.format = format;
        }

        @Override
        public int loadValue(String key) {
            return prefs.getInt(key, defaultValue);
        }

        @Override
        public int loadDefaultValue(String key) {
            return defaultValue;
        }

        @Override
        public void resetKey(String key) {
            // Removing the key makes loadValue fall back to defaultValue.
            prefs.edit().remove(key).apply();
        }

        @Override
        public String formatValue(int value) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, format, value);
        }

        @Override
        public void saveValue(int value) {
        }

        @Override
        public void saveValueForKey(int value, String key) {
            // apply() writes to disk asynchronously, but the next loadValue sees the new value at
            // once.
            prefs.edit().putInt(key, value).apply();
        }
    }

    /**
     * Each slider is enabled only while its feature reads as on from preferences and resources.
     */
    private void updateAudioVibrationPrefs() {
        SharedPreferences sp = getSharedPreferences();
        Resources res = getResources();
        setPreferenceEnabled("pref_vibration_duration_settings",
                PreferenceHelper.readVibrationEnabled(sp, res));
        setPreferenceEnabled("pref_keypress_sound_volume",
                PreferenceHelper.readKeypressSoundEnabled(sp, res));
    }
}
