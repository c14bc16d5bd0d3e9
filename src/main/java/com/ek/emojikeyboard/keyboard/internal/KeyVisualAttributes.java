package com.ek.emojikeyboard.keyboard.internal;

import android.content.res.TypedArray;

/**
 * The key drawing attributes of a style (AttrsHolder.StyleableAttrs.Keyboard_Key).
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class KeyVisualAttributes {

    /** The attributes the array sets, or null when it sets none. */
    public static KeyVisualAttributes fromTypedArray(TypedArray typedArray) {
        return null;
    }
}
