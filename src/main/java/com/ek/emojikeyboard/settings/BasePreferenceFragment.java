/*
 * Base for the settings screens. It registers itself for SharedPreferences changes in onResume and
 * unregisters in onPause, so a subclass's onSharedPreferenceChanged runs only while the screen is
 * resumed. It also lets subclasses remove a preference by key from any depth of the screen, or
 * enable and disable one.
 */
package com.ek.emojikeyboard.settings;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * A preference screen that hears about changes to its stored values while it is resumed.
 */
public class BasePreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, the mirror of onResume's order, so no change is
        // delivered while pausing or after.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    public SharedPreferences getSharedPreferences() {
        // Whichever preferences file the PreferenceManager is set to use, so listening and storage
        // always agree.
        return getPreferenceManager().getSharedPreferences();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    /** Removes the preference from the screen, wherever it is nested; no-op when absent. */
    public void hidePreference(String key) {
        Preference preference = findPreference(key);
        // Both must exist, so a key that is not found, or a screen not yet loaded, makes this a
        // no-op.
        if (preference != null && getPreferenceScreen() != null) {
            removeFromGroup(getPreferenceScreen(), preference);
        }
    }

    /**
     * Depth-first: it tries a direct removal, then recurses into each nested group, and stops at
     * the first success. It returns whether the preference was found.
     */
    private boolean removeFromGroup(PreferenceGroup group, Preference preference) {
        if (group.removePreference(preference)) {
            return true;
        }
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference child = group.getPreference(i);
            // For example, a screen holding category A that holds the preference fails the direct
            // removal at the screen and succeeds inside A.
            if (child instanceof PreferenceGroup && removeFromGroup((PreferenceGroup) child, preference)) {
                return true;
            }
        }
        return false;
    }

    /** Enables or disables the preference; no-op when absent. */
    public void setPreferenceEnabled(String key, boolean enabled) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setEnabled(enabled);
        }
    }
}
