package com.ek.emojikeyboard.utils;

import com.ek.emojikeyboard.settings.AdvancedSettingsFragment;
import com.ek.emojikeyboard.settings.CustomInputStyleSettingsFragment;
import com.ek.emojikeyboard.settings.DisplaySettingsFragment;
import com.ek.emojikeyboard.settings.GestureSettingsFragment;
import com.ek.emojikeyboard.settings.PreferencesSettingsFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings fragments that the settings activity may show when an intent names them.
 */
public class FragmentValidator {
    private static final Set<String> validFragments = new HashSet<String>(Arrays.asList(
            PreferencesSettingsFragment.class.getName(),
            GestureSettingsFragment.class.getName(),
            CustomInputStyleSettingsFragment.class.getName(),
            AdvancedSettingsFragment.class.getName(),
            DisplaySettingsFragment.class.getName()));

    public static boolean isValidFragment(String className) {
        return validFragments.contains(className);
    }
}
