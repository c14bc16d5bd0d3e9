package com.ek.emojikeyboard.keyboard.internal;

import android.content.Context;

/**
 * Loads the font the user chose for the keyboard.
 */
public class FontLoader {

    public void load(String font, Context context) {
    }
}
