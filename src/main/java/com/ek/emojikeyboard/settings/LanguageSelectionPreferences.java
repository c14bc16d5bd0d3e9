/*
 * Settings screen for choosing a language: sets a title and subtitle through the base activity,
 * then builds its preferences from the prefs XML resource.
 */
package com.ek.emojikeyboard.settings;

import android.os.Bundle;

import com.ek.emojikeyboard.R;

public final class LanguageSelectionPreferences extends BasePreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.language_selection_title);
        setSubtitleRes(R.string.select_language);
        addPreferencesFromResource(R.xml.prefs);
    }
}
