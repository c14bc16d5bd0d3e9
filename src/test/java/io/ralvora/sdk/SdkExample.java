/*
 * A runnable demonstration that writes target/sdk-example.png. A solid 300x200 bitmap goes through
 * BorderRenderTask, fitted into 160x160, and the loop waits until the callback fills framed. The
 * result is then drawn at (20, 20) on a white 400x220 canvas, next to a GradientFactory fade and
 * above a DotDotView with index 1 selected. The sizes and the saved path are printed.
 */
package io.ralvora.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import io.ralvora.sdk.editor.ui.DotDotView;
import io.ralvora.sdk.editor.util.BorderRenderTask;
import io.ralvora.sdk.editor.util.GradientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The SDK at work: a bordered picture (BorderRenderTask), a fade (GradientFactory) and a dot
 * indicator (DotDotView) drawn into target/sdk-example.png.
 * Run: mvn -B -ntp test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(255, 193, 7));
        // A one-element array lets the callback lambda store its result, since a lambda may only
        // capture effectively final locals.
        final Bitmap[] framed = new Bitmap[1];
        new BorderRenderTask(photo, 160, 160, result -> framed[0] = result).execute();
        // The task's result arrives through the main looper, so each pass runs 10 ms of looper
        // time and sleeps 10 ms so that the background work can go on. Unlike SdkTest's loop, this
        // one has no time limit.
        while (framed[0] == null) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        System.out.println("bordered: " + photo.getWidth() + "x" + photo.getHeight() + " fitted into 160x160 -> "
                + framed[0].getWidth() + "x" + framed[0].getHeight());

        Bitmap out = Bitmap.createBitmap(400, 220, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(framed[0], 20, 20, null);
        Drawable fade = GradientFactory.createGradientDrawable(0xff3f51b5, 8, Gravity.BOTTOM);
        // The fade fills a 160x160 box to the right of the framed picture, at x 220 to 380.
        fade.setBounds(220, 20, 380, 180);
        fade.draw(canvas);

        DotDotView dots = new DotDotView(RuntimeEnvironment.getApplication());
        dots.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        dots.layout(0, 0, 400, 30);
        // A second of looper time passes after the selection, as in SdkTest, before the dots are
        // drawn.
        dots.setIndex(1);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Shifting the canvas down by 190 puts the 30-high dot strip in rows 190 to 220, the
        // bottom of the 220-high picture.
        canvas.translate(0, 190);
        dots.draw(canvas);

        // Under Maven, user.dir is the project folder, and FileOutputStream fails if target does
        // not exist there.
        String path = System.getProperty("user.dir") + "/target/sdk-example.png";
        try (FileOutputStream stream = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("saved " + path);
    }
}
