package com.ek.emojikeyboard.theme.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a file into a bitmap. The sample size is 1 on every path, so the second decode always
 * gives the image at full size.
 */
public class ScaledBitmapDecoder {
    /**
     * Decodes the image file at full size. The bounds are read first and
     * compared with the measured size of the view, but the sample size stays 1.
     *
     * @return the decoded bitmap, or null if decoding failed
     */
    public static Bitmap decodeScaled(String imagePath, int reqWidth, int reqHeight, ImageView iv) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        int viewWidth = 0;
        int viewHeight = 0;
        if (iv != null) {
            viewWidth = iv.getMeasuredWidth();
            viewHeight = iv.getMeasuredHeight();
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap. It only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imagePath, options);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (width > viewWidth && height > viewHeight) {
            // Ratios of raw width and height to the requested width and height
            final int widthRatio = (int) ((double) width / reqWidth + 0.5);
            final int heightRatio = (int) ((double) height / reqHeight + 0.5);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // OutOfMemoryError and other exceptions are swallowed. A missing file and a failed decode
        // both give null.
        Bitmap bitmap = null;
        try {
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError err) {
        } catch (Exception err2) {
        }

        return bitmap;
    }
}
