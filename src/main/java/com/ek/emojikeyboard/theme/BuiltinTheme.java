package com.ek.emojikeyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ek.emojikeyboard.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The built-in themes and the stored choice of theme. The choice is one value in the default
 * shared preferences: a built-in theme's name or a downloaded theme's folder name under
 * ThemeManager.THEME_DIR. Without a choice the theme is Material Light.
 */
public class BuiltinTheme {
    private static final String PREF_THEME = "keyboard_theme";
    private static final int THEME_ID_MATERIAL_LIGHT = 3;
    private static final int THEME_ID_MATERIAL_DARK = 4;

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
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_THEME,
                context.getString(R.string.keyboard_theme_material_light));
    }

    /** The folders under THEME_DIR, sorted; the saved catalogue file there is not a theme. */
    public static List<String> getInstalledThemeKeys() {
        String[] keys = new File(ThemeManager.THEME_DIR).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        });
        if (keys == null) {
            return null;
        }
        Arrays.sort(keys);
        return new ArrayList<>(Arrays.asList(keys));
    }

    public static List<String> getBuiltinThemes() {
        List<String> names = new ArrayList<>();
        for (BuiltinTheme theme : THEMES) {
            names.add(theme.themeKey);
        }
        return names;
    }

    /** 3 is Material Light, 4 Material Dark. */
    public static void setBuiltinTheme(int themeId, SharedPreferences prefs) {
        if (themeId == THEME_ID_MATERIAL_LIGHT || themeId == THEME_ID_MATERIAL_DARK) {
            prefs.edit().putString(PREF_THEME,
                    themeId == THEME_ID_MATERIAL_DARK ? THEMES[2].themeKey : THEMES[1].themeKey).apply();
        }
    }

    public static void applyCustomTheme(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_THEME, key).apply();
    }
}
