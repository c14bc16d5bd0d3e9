/*
 * Holds one process-wide copy of the current font, read at construction and again on each refresh
 * call. getInstance builds it from the application context on first use. isSystemEmojiStyle reads
 * the stored emoji style afresh on every call instead of caching it.
 */
package com.ek.emojikeyboard;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ek.emojikeyboard.settings.PreferenceHelper;
import com.ek.emojikeyboard.utils.ViewUtils;

/**
 * The emoji and font settings the keyboard's palettes draw with, read from the stored settings.
 */
public class EmojiManager {
    private static EmojiManager instance;

    private final Context context;
    private String currentFont;

    private EmojiManager(Context context) {
        this.context = context;
        refresh();
    }

    public static void init(Context context) {
        // Only the application context is kept, so the singleton never holds the shorter-lived
        // context it was handed.
        instance = new EmojiManager(context.getApplicationContext());
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            // This lazy path relies on ImeApplication.onCreate having set its instance, since
            // getContext dereferences it.
            init(ImeApplication.getContext());
        }
        return instance;
    }

    /** Reads the stored settings again. */
    public void refresh() {
        currentFont = ViewUtils.getCurrentFont(context);
    }

    public String getCurrentFont() {
        return currentFont;
    }

    /**
     * Whether the keyboard draws emoji as system text: no emoji style is saved, or the saved one is
     * the first of R.array.emoji_theme_name.
     */
    public boolean isSystemEmojiStyle() {
        String style = PreferenceHelper.readEmojiTheme(PreferenceManager.getDefaultSharedPreferences(context));
        // The match is by position, so whichever name is first in the array counts as the system
        // style.
        return style == null || style.equals(context.getResources().getStringArray(R.array.emoji_theme_name)[0]);
    }
}
