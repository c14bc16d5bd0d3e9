/*
 * Builds a rectangle drawable whose color fades from fully transparent to the given color toward
 * the side named by gravity. The color stops are computed once, and the shader factory maps the
 * gradient endpoints onto whatever size the drawable is given each time it resizes.
 */
package io.ralvora.sdk.editor.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class GradientFactory {

    public static Drawable createGradientDrawable(int color, int numSteps,  int gravity) {
        // At least two steps are needed so the ratio below never divides by zero and both ends of
        // the ramp exist.
        numSteps = Math.max(numSteps, 2);
        PaintDrawable gradient = new PaintDrawable();
        gradient.setShape(new RectShape());

        final int[] colors = new int[numSteps];
        // source pixel color channel ints
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);

        // compute color steps and alphablends for the gradient
        for(int i = 0; i < numSteps; i++){
            float ratio = i * 1f / (numSteps - 1);
            // Cubing the ratio keeps the fade faint for most of its length; with 5 steps and alpha
            // 255 the stops get alphas 0, 3, 31, 107 and 255.
            double stepAlpha = Math.pow(ratio, 3);
            float clampedAlpha = (float) Math.max(0.0, Math.min(1.0, stepAlpha));
            colors[i] = Color.argb((int) (clampedAlpha * alpha), red, green, blue);
        }

        float startX = 0, startY = 0, endX = 0, endY = 0;

        // The transparent first stop sits at the start point and the opaque last stop at the end,
        // so LEFT runs from the right edge (1) to the left edge (0), making the left side opaque;
        // with no horizontal gravity both x values stay 0.
        switch (Gravity.HORIZONTAL_GRAVITY_MASK & gravity) {
            case Gravity.LEFT:
                startX = 1;
                endX = 0;
                break;

            case Gravity.RIGHT:
                startX = 0;
                endX = 1;
                break;
        }

        switch (Gravity.VERTICAL_GRAVITY_MASK & gravity) {
            case Gravity.TOP:
                startY = 1;
                endY = 0;
                break;

            case Gravity.BOTTOM:
                startY = 0;
                endY = 1;
                break;
        }

        // Final copies so the anonymous shader factory can capture them.
        final float startX2 = startX, startY2 = startY, endX2 = endX, endY2 = endY;

        gradient.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Endpoints are fractions scaled to the size passed to resize, so BOTTOM on a
                // 200-high drawable runs from y 0 to y 200; the null positions array spaces the
                // stops evenly.
                return new LinearGradient(width * startX2, height * startY2, width * endX2, height * endY2, colors,
                        null, Shader.TileMode.CLAMP);
            }
        });
        return gradient;
    }
}
