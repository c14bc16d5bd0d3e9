package io.ralvora.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native IG graphics SDK, which can't be had here: only the calls BorderRenderTask
 * makes, in plain Java. Handles are ints over Bitmaps; a preset border is a solid frame of a few
 * pixels that BorderRender draws around the input image on the output image.
 */
public final class IG {
    private static final int BORDER_PADDING = 4;
    private static final int BORDER_COLOR = 0xff37474f;

    private static final Map<Integer, Object> handles = new HashMap<>();
    private static int nextHandle = 1;

    private IG() {
    }

    private static synchronized int put(Object value) {
        handles.put(nextHandle, value);
        return nextHandle++;
    }

    private static synchronized Object get(int handle) {
        return handles.get(handle);
    }

    private static synchronized void remove(int handle) {
        handles.remove(handle);
    }

    public static int ContextCreate() {
        return put(new Object());
    }

    public static void ContextDestroy(int context) {
        remove(context);
    }

    public static int BorderCreatePreset(int width, int height, int presetId) {
        return put(new int[] {BORDER_PADDING, BORDER_COLOR});
    }

    public static int BorderGetPadding(int border) {
        return ((int[]) get(border))[0];
    }

    public static void BorderDestroy(int border, boolean freeAll) {
        remove(border);
    }

    public static int ImageFromNative(int context, Bitmap bitmap, int flags) {
        return put(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static int ImageCreate(int context, int width, int height) {
        return put(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public static int ImageGetWidth(int image) {
        return ((Bitmap) get(image)).getWidth();
    }

    public static int ImageGetHeight(int image) {
        return ((Bitmap) get(image)).getHeight();
    }

    /** Fills the output with the border colour, then draws the input one pixel inside (x, y), scaled. */
    public static int BorderRender(int border, int inImage, int outImage, int x, int y, float scaleX, float scaleY) {
        Bitmap in = (Bitmap) get(inImage);
        Bitmap out = (Bitmap) get(outImage);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(((int[]) get(border))[1]);
        Rect dst = new Rect(x + 1, y + 1, x + 1 + Math.round(in.getWidth() * scaleX),
                y + 1 + Math.round(in.getHeight() * scaleY));
        canvas.drawBitmap(in, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return 0;
    }

    public static Bitmap ImageToNative(int image) {
        return (Bitmap) get(image);
    }

    public static void ImageDestroy(int image) {
        remove(image);
    }
}
