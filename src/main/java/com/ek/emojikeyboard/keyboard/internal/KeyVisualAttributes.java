/*
 * Reads key drawing attributes from a TypedArray into nullable fields, so that
 * KeyDrawParams.update can tell set values from unset ones. Sizes are kept as raw TypedValues
 * because a fraction can be resolved only once the drawing height is known. Colours are boxed
 * Integers, and the vertical adjustment is a boxed Float, for the same set-or-unset reason.
 */
package com.ek.emojikeyboard.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.ek.emojikeyboard.R;

/**
 * The key drawing attributes of a style (R.styleable.Keyboard_Key), or of a keyboard's theme.
 * Values not set are null.
 */
public class KeyVisualAttributes {
    public Typeface typeface;
    /** Text sizes: a dimension in pixels, or a fraction of the height they are drawn at. */
    public TypedValue letterSize;
    public TypedValue labelSize;
    public TypedValue hintLabelSize;
    public Integer textColor;
    public Integer textShadowColor;
    public Integer hintLabelColor;
    public Float hintLabelVerticalAdjustment;

    /** The attributes the array sets, or null when it sets none. */
    public static KeyVisualAttributes fromTypedArray(TypedArray typedArray) {
        // An array with no attributes set gives null rather than an object whose fields are all
        // null.
        if (typedArray.getIndexCount() == 0) {
            return null;
        }
        KeyVisualAttributes attributes = new KeyVisualAttributes();
        if (typedArray.hasValue(R.styleable.Keyboard_Key_keyTypeface)) {
            // The int attribute picks a style of the default family; Typeface.NORMAL is the
            // fallback.
            attributes.typeface = Typeface.defaultFromStyle(
                    typedArray.getInt(R.styleable.Keyboard_Key_keyTypeface, Typeface.NORMAL));
        }
        attributes.letterSize = value(typedArray, R.styleable.Keyboard_Key_keyLetterSize);
        attributes.labelSize = value(typedArray, R.styleable.Keyboard_Key_keyLabelSize);
        attributes.hintLabelSize = value(typedArray, R.styleable.Keyboard_Key_keyHintLabelSize);
        attributes.textColor = color(typedArray, R.styleable.Keyboard_Key_keyTextColor);
        attributes.textShadowColor = color(typedArray, R.styleable.Keyboard_Key_keyTextShadowColor);
        attributes.hintLabelColor = color(typedArray, R.styleable.Keyboard_Key_keyHintLabelColor);
        if (typedArray.hasValue(R.styleable.Keyboard_Key_keyHintLabelVerticalAdjustment)) {
            // Read as a fraction with base and pbase 1, so 50% becomes 0.5.
            attributes.hintLabelVerticalAdjustment = typedArray.getFraction(
                    R.styleable.Keyboard_Key_keyHintLabelVerticalAdjustment, 1, 1, 0);
        }
        return attributes;
    }

    private static TypedValue value(TypedArray typedArray, int index) {
        TypedValue value = new TypedValue();
        // getValue fills the value in place and returns false when the attribute is absent, which
        // gives null.
        return typedArray.getValue(index, value) ? value : null;
    }

    private static Integer color(TypedArray typedArray, int index) {
        // Checks hasValue first, because getColor's default of 0 could not be told apart from a
        // real transparent black.
        return typedArray.hasValue(index) ? typedArray.getColor(index, 0) : null;
    }
}
