package com.ek.emojikeyboard.utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text sizes for the paint's current typeface and text size.
 */
public class TextMeasure {
    /** The reference character: a capital letter, the height of most key labels. */
    private static final String REFERENCE_CHAR = "M";
    private static final Rect bounds = new Rect();

    /** The ink height of the reference character. */
    public static float getTextHeight(Paint paint) {
        synchronized (bounds) {
            paint.getTextBounds(REFERENCE_CHAR, 0, 1, bounds);
            return bounds.height();
        }
    }

    /** The ink width of the reference character. */
    public static float getCharWidth(Paint paint) {
        synchronized (bounds) {
            paint.getTextBounds(REFERENCE_CHAR, 0, 1, bounds);
            return bounds.width();
        }
    }

    /** The advance width of the text, side bearings included. */
    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    /** The advance width of a capital letter, side bearings included. */
    public static float getCapWidth(Paint paint) {
        return paint.measureText(REFERENCE_CHAR);
    }
}
