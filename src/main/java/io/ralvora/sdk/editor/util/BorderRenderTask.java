/*
 * Scales a bitmap to fit a target size on a background thread, passes it through the IG border
 * calls and hands the resulting bitmap to a listener on the main thread. The constructor only
 * stores its inputs; doInBackground does all the work, and onPostExecute passes the bitmap, or
 * null when ContextCreate returns 0, to notifyResult.
 */
package io.ralvora.sdk.editor.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import io.ralvora.sdk.graphics.IG;

import java.lang.ref.WeakReference;

public class BorderRenderTask extends AsyncTask<Void, Void, Bitmap> {

    private final int targetWidth;
    private final int targetHeight;
    private final Bitmap source;
    /**
     * Held weakly so a pending task does not keep the listener alive; if the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<ResultListener> listenerRef;

    public interface ResultListener {
        void onResult(Bitmap result);
    }

    public BorderRenderTask(Bitmap source, int targetWidth, int targetHeight, ResultListener listener) {
        listenerRef = new WeakReference<>(listener);
        this.source = source;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    protected Bitmap doInBackground(Void... params) {
        // A return value of 0 ends the task with a null result before any other handle is created.
        int context = IG.ContextCreate();
        if (context == 0) {
            System.err.println("Unable to create IG context");
            return null;
        }

        // alwaysScale is true, so the source is scaled up or down to fit while keeping its aspect
        // ratio; for example 400x200 into a 100x100 target gives 100x50.
        int[] size =
                ScaleCalculator.computeFitSize(source.getWidth(), source.getHeight(), targetWidth, targetHeight, true);

        Bitmap scaledSource = Bitmap.createScaledBitmap(source, size[0], size[1], false);
        int border = IG.BorderCreatePreset(scaledSource.getWidth(), scaledSource.getHeight(), 1);
        int padding = IG.BorderGetPadding(border);
        int inputImage = IG.ImageFromNative(context, scaledSource, 1);
        // The output is grown by the border padding on every side, so the border fits around the
        // input image scaled to the target size.
        int outputImage = IG.ImageCreate(context, padding * 2 + IG.ImageGetWidth(inputImage),
                padding * 2 + IG.ImageGetHeight(inputImage));
        IG.BorderRender(border, inputImage, outputImage, padding - 1, padding - 1, 1.0f, 1.0f);

        Bitmap resultBitmap = IG.ImageToNative(outputImage);
        // Handles are released in the reverse of their creation order, and only after the result
        // bitmap has been taken out.
        IG.ImageDestroy(outputImage);
        IG.ImageDestroy(inputImage);
        IG.BorderDestroy(border, true);
        IG.ContextDestroy(context);

        return resultBitmap;
    }

    protected void onPostExecute(Bitmap result) {
        notifyResult(result);
    }

    protected void notifyResult(Bitmap result) {
        ResultListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
