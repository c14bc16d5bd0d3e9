/*
 * Holds the mutable text-drawing parameters for keys. update lays whatever a KeyVisualAttributes
 * sets over the current values, and obtain copies them and lays a key's own attributes over the
 * copy for that key's height. Unset attributes keep the current value, so an object updated at
 * keyboard level gives defaults that per-key attributes then override. Sizes given as fractions
 * scale with the height passed in; other dimensions are converted with the application's display
 * metrics.
 */
package com.ek.emojikeyboard.keyboard.internal;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ek.emojikeyboard.ImeApplication;

/**
 * The text and colour parameters keys are drawn with.
 */
public class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    /** The size of single-character labels. */
    public float textSize;
    /** The size of longer labels. */
    public float labelSize;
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
        // A null set changes nothing, so obtain with no key attributes returns a plain copy.
        if (attributes == null) {
            return;
        }
        if (attributes.typeface != null) {
            typeface = attributes.typeface;
        }
        textSize = size(attributes.letterSize, keyboardHeight, textSize);
        labelSize = size(attributes.labelSize, keyboardHeight, labelSize);
        hintTextSize = size(attributes.hintLabelSize, keyboardHeight, hintTextSize);
        if (attributes.textColor != null) {
            textColor = attributes.textColor;
        }
        if (attributes.textShadowColor != null) {
            shadowColor = attributes.textShadowColor;
        }
        if (attributes.hintLabelColor != null) {
            hintColor = attributes.hintLabelColor;
        }
        if (attributes.hintLabelVerticalAdjustment != null) {
            verticalFactor = attributes.hintLabelVerticalAdjustment;
        }
    }

    private static float size(TypedValue value, int height, float current) {
        if (value == null) {
            return current;
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            // A fraction of the height; for example, 40% on a 200 px keyboard gives 80 px. Base
            // and pbase are both the height, so % and %p fractions give the same result.
            return value.getFraction(height, height);
        }
        DisplayMetrics metrics = ImeApplication.getContext().getResources().getDisplayMetrics();
        // Any other type is read as a dimension and converted to pixels; for example, 16dp at
        // density 2 gives 32 px.
        return value.getDimension(metrics);
    }

    /** The parameters of one key: a copy of these, updated for the key's height and attributes. */
    public KeyDrawParams obtain(int keyHeight, KeyVisualAttributes attributes) {
        KeyDrawParams params = new KeyDrawParams();
        params.typeface = typeface;
        params.textSize = textSize;
        params.labelSize = labelSize;
        params.textColor = textColor;
        params.hintTextSize = hintTextSize;
        params.hintColor = hintColor;
        params.shadowColor = shadowColor;
        params.labelSpacing = labelSpacing;
        params.hintSpacing = hintSpacing;
        params.verticalFactor = verticalFactor;
        params.alpha = alpha;
        // Applied after the copy, so the key's attributes win. update never touches labelSpacing,
        // hintSpacing or alpha, so those always copy through unchanged.
        params.update(keyHeight, attributes);
        return params;
    }
}
