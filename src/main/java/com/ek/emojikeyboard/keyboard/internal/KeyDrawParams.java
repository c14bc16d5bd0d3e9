package com.ek.emojikeyboard.keyboard.internal;

import android.graphics.Typeface;

/**
 * The text and colour parameters keys are drawn with.
 * SKELETON: members as their callers use them; [keyboard] gives them their behaviour.
 */
public class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    public float textSize;
    public int textColor;
    public float hintTextSize;
    public int hintColor;
    public int shadowColor;
    public float labelSpacing;
    public float hintSpacing;
    public float verticalFactor;
    public int alpha = 255;

    /** Takes the parameters the attributes set, for a keyboard of the given height. */
    public void update(int keyboardHeight, KeyVisualAttributes attributes) {
    }

    /** The parameters of one key: a copy of these, updated for the key's height and attributes. */
    public KeyDrawParams obtain(int keyHeight, KeyVisualAttributes attributes) {
        KeyDrawParams params = new KeyDrawParams();
        params.typeface = typeface;
        params.textSize = textSize;
        params.textColor = textColor;
        params.hintTextSize = hintTextSize;
        params.hintColor = hintColor;
        params.shadowColor = shadowColor;
        params.labelSpacing = labelSpacing;
        params.hintSpacing = hintSpacing;
        params.verticalFactor = verticalFactor;
        params.alpha = alpha;
        params.update(keyHeight, attributes);
        return params;
    }
}
