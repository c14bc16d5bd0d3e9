package io.ralvora.sdk.editor.util;

/**
 * Simple helper for computing the aspect-correct size for an image under different fitting scenarios.
 */
public class ScaleCalculator {
    /**
     * This utility takes the source width & height dimensions and the destination target width and height dimensions
     * and computes an output size that will fit prettily into the target area.
     * <p>
     * If alwaysScale is false, source dimensions that already fit within the target are returned,
     * unscaled.
     *
     * @param alwaysScale if true, the source is always scaled to fit the target size, even when it already fits
     * @return the output width and height
     */
    public static int[] computeFitSize(int sourceWidth,
                                          int sourceHeight,
                                          int targetWidth,
                                          int targetHeight, boolean alwaysScale) {
        int outputWidth;
        int outputHeight;

        // The output keeps the source aspect ratio. The relatively wider side is pinned to the
        // target, e.g. 400x200 into 100x100 has aspect 2 > 1, giving 100x50.
        if (alwaysScale || (sourceWidth > targetWidth || sourceHeight > targetHeight)) {
            // A zero sourceHeight makes the aspect infinite, or NaN if the width is zero too.
            float aspect = (float) sourceWidth / (float) sourceHeight;
            if (aspect > (float) targetWidth / (float) targetHeight) {
                outputWidth = targetWidth;
                // The cast truncates, so the derived side can come out up to one pixel short.
                outputHeight = (int) ((float) outputWidth / aspect);
            } else {
                outputHeight = targetHeight;
                outputWidth = (int) ((float) outputHeight * aspect);
            }
        } else {
            outputWidth = sourceWidth;
            outputHeight = sourceHeight;
        }

        return new int[] {outputWidth, outputHeight};
    }
}
