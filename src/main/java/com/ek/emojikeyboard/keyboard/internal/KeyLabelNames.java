/*
 * Maps a special key's label name to its key name: the name comes back as is, and null becomes the
 * empty string, so callers can compare it without a null check.
 */
package com.ek.emojikeyboard.keyboard.internal;

/**
 * The names of the special keys ("enter_key", "settings_key" ...).
 */
public class KeyLabelNames {

    /** The key name of a label name; never null. */
    public static String nameOf(String labelName) {
        return labelName == null ? "" : labelName;
    }
}
