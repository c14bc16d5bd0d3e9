/*
 * Supplies one fixed table of key labels indexed by key position, where only the four function-key
 * positions hold a label. Both lookups return the same shared static array, and the locale
 * argument is ignored, so writing into the returned array changes the labels for every caller.
 */
package com.ek.emojikeyboard.keyboard.internal;

import java.util.Locale;

/**
 * The key labels of a locale, by position. KeyboardView gives the labels at positions 4, 42, 150
 * and 176 the theme's function colour, and suspension points to those at 56, 57, 59, 81, 82 and
 * 103; other positions are empty.
 */
public class LocaleLabels {
    /**
     * 177 entries, so that index 176, the highest position used, fits.
     */
    private static final String[] DEFAULT = new String[177];

    static {
        // The function keys of keyboard_qwerty.xml: shift, delete, enter, the emoji key.
        DEFAULT[4] = "⇧";
        DEFAULT[42] = "⌫";
        DEFAULT[150] = "↵";
        DEFAULT[176] = "☺";
    }

    /** Every locale has the default labels: the keyboard has one layout. */
    public static String[] forLocale(Locale locale) {
        return DEFAULT;
    }

    public static String[] getDefault() {
        return DEFAULT;
    }
}
