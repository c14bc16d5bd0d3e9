package com.ek.emojikeyboard.utils;

/**
 * Remembers where the settings were last opened from ("system_settings", "long_press_comma").
 */
public class EntryRecorder {
    private static String entry;

    public static void setEntry(String entry) {
        EntryRecorder.entry = entry;
    }
}
