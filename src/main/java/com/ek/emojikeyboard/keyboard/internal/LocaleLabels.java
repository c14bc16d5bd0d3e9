package com.ek.emojikeyboard.keyboard.internal;

import java.util.Locale;

/**
 * The key labels of a locale, by position.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class LocaleLabels {

    public static String[] forLocale(Locale locale) {
        return new String[0];
    }

    public static String[] getDefault() {
        return new String[0];
    }
}
