package com.ek.emojikeyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.ek.emojikeyboard.R;

import java.util.List;

/**
 * The built-in themes and the stored choice of theme. Compile-only skeleton: the choice is not
 * stored yet and every getter reports Material Light; the behaviour comes with a later issue.
 */
public class BuiltinTheme {
    public static final BuiltinTheme[] THEMES = {
            new BuiltinTheme("Concise"),
            new BuiltinTheme("Material Light"),
            new BuiltinTheme("Material Dark"),
    };

    public final String themeKey;

    private BuiltinTheme(String themeKey) {
        this.themeKey = themeKey;
    }

    public static String getCurrentTheme(Context context) {
        return context.getString(R.string.keyboard_theme_material_light);
    }

    public static String getDefaultTheme(Context context) {
        return context.getString(R.string.keyboard_theme_material_light);
    }

    public static String getAppliedTheme(Context context) {
        return context.getString(R.string.keyboard_theme_material_light);
    }

    public static List<String> getInstalledThemeKeys() {
        return null;
    }

    public static List<String> getBuiltinThemes() {
        return null;
    }

    public static void setBuiltinTheme(int themeId, SharedPreferences prefs) {
    }

    public static void applyCustomTheme(Context context, String key) {
    }
}
