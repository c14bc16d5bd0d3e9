/*
 * Serves as the process's application object. onCreate records the instance for static access and
 * has EmojiSeeder fill an insertion-ordered name-to-code map through the EmojiCollector callback,
 * which the lookups below then read. Two static flags mark a font or emoji style change, and
 * LatinIME.onStartInputView reads them, clears them and rebuilds its view.
 */
package com.ek.emojikeyboard;

import android.app.Application;
import android.content.Context;

import com.ek.emojikeyboard.db.EmojiCollector;
import com.ek.emojikeyboard.db.EmojiSeeder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: holds the app context, the emoji name index that EmojiSeeder fills, and the
 * flags that tell the keyboard a font or an emoji style changed.
 */
public class ImeApplication extends Application implements EmojiCollector {
    private static ImeApplication instance;
    private static boolean fontChanged;
    private static boolean themeChanged;

    /**
     * LinkedHashMap keeps seeding order, which findEmojiNames and getEmojiNames return. A repeated
     * name overwrites its code but keeps its first position.
     */
    private final Map<String, String> emojiCodes = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before seeding, so getInstance and getContext already answer while populateAll runs.
        instance = this;
        EmojiSeeder.populateAll(this);
    }

    public static ImeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** False: the suggestion grid handles taps through its own item listeners. */
    public static boolean usesViewClickListeners() {
        return false;
    }

    @Override
    public void add(String name, String code) {
        emojiCodes.put(name, code);
    }

    /** The seeded names that contain the query, in seeding order; empty for an empty query. */
    public ArrayList<String> findEmojiNames(String query) {
        ArrayList<String> names = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return names;
        }
        for (String name : emojiCodes.keySet()) {
            // This is a case-sensitive substring match: the query "smi" matches "smile" and
            // "cat_smiling" but not "Smile".
            if (name.contains(query)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The code ("0x" and hex digits) seeded for the name, or null. */
    public String getEmojiCode(String name) {
        return emojiCodes.get(name);
    }

    /** Every seeded name, in seeding order. */
    public ArrayList<String> getEmojiNames() {
        return new ArrayList<>(emojiCodes.keySet());
    }

    public static void setFontChanged(boolean changed) {
        fontChanged = changed;
    }

    public static boolean isFontChanged() {
        return fontChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }
}
