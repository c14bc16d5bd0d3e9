package io.ralvora.sdk.editor.util;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;

/**
 * Interpolates ARGB color ints for ObjectAnimator on API levels that lack ObjectAnimator#ofArgb.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ColorEvaluator implements TypeEvaluator {

    private static final ColorEvaluator INSTANCE = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }

    /**
     * This function returns the calculated in-between value for a color
     * interpolation.  This will be invoked as a result of a call to
     * {@link android.animation.ValueAnimator#setEvaluator(android.animation.TypeEvaluator)}
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     * <code>fraction</code> parameter.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be boxed Integer ARGB colors; any other type throws ClassCastException
        // here.
        int startInt = (Integer) startValue;
        // The mask after the sign-extending shift keeps alpha 0..255; an alpha of 0xff would
        // otherwise come out as -1.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus the truncated delta, e.g. 0 to 255 at fraction 0.5 gives 127;
        // for fractions in 0..1 each channel stays in 0..255, so the shifted fields never overlap.
        return (startA + (int) (fraction * (endA - startA))) << 24 |
                (startR + (int) (fraction * (endR - startR))) << 16 |
                (startG + (int) (fraction * (endG - startG))) << 8 |
                (startB + (int) (fraction * (endB - startB)));
    }
}
