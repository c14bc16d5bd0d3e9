package com.ek.emojikeyboard;

/**
 * The attribute arrays the views read by index with obtainStyledAttributes. They are the
 * declare-styleable arrays of res/values/attrs_ime.xml; the readers use bare indices, so the order
 * of the attributes there must not change.
 */
public final class AttrsHolder {
    private AttrsHolder() {
    }

    public static final class StyleableAttrs {
        private StyleableAttrs() {
        }

        /**
         * 0 keyBackground, 1 customKeyBackground, 2 functionKeyBackground, 3 spaceIconScale,
         * 4 keyLabelMargin, 5 keyHintText, 6 keyHintOffsetY, 7 keyIconMargin, 8 keyShadowRadius,
         * 9 keyPreviewLayout, 10 keyPreviewOffset, 11 keyPreviewHeight, 12 touchVerticalCorrection.
         */
        public static final int[] KeyboardView = R.styleable.KeyboardView;

        /**
         * 0 keyTypeface, 1 keyLetterSize, 2 keyLabelSize, 3 keyHintLabelSize, 4 keyTextColor,
         * 5 keyTextShadowColor, 6 keyHintLabelColor, 7 keyFunctionTextColor,
         * 8 keyHintLabelVerticalAdjustment, 9 keyLabelOption.
         */
        public static final int[] Keyboard_Key = R.styleable.Keyboard_Key;

        /** 0 maxValue, 1 minValue, 2 stepSize. */
        public static final int[] SeekBarDialogPreference = R.styleable.SeekBarDialogPreference;
    }
}
