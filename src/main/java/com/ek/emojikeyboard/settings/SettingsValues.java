package com.ek.emojikeyboard.settings;

/**
 * The settings of one input session.
 * SKELETON: [keyboard] gives it its members.
 */
public class SettingsValues {
}
