/*
 * Turns the stored font setting string into a Typeface by passing it, with the context, to
 * FontManager.loadTypefaceFromConfig; it keeps no state of its own.
 */
package com.ek.emojikeyboard.keyboard.internal;

import android.content.Context;
import android.graphics.Typeface;

import com.ek.emojikeyboard.font.FontManager;

/**
 * Loads the font the user chose for the keyboard.
 */
public class FontLoader {

    /** The face of the stored font setting ("fontName;style;appName;pkg;path"), or null. */
    public Typeface load(String font, Context context) {
        return FontManager.loadTypefaceFromConfig(context, font);
    }
}
