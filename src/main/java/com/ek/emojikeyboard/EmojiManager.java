package com.ek.emojikeyboard;

import android.content.Context;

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
        instance = new EmojiManager(context.getApplicationContext());
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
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
}
