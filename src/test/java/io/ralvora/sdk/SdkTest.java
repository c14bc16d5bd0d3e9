/*
 * Robolectric tests in native graphics mode check the editor utilities by their numbers and
 * pixels. They cover BorderRenderTask's background fit and frame, which must deliver on the main
 * looper's thread, GradientFactory's alpha ramp and ColorEvaluator's per-channel blend. They also
 * check ScaleCalculator's aspect-keeping fit and which dot DotDotView paints, from attributes
 * built with Robolectric's builder. Each result is drawn into or read from an ARGB_8888 bitmap.
 */
package io.ralvora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import io.ralvora.sdk.editor.ui.DotDotView;
import io.ralvora.sdk.editor.util.BorderRenderTask;
import io.ralvora.sdk.editor.util.ColorEvaluator;
import io.ralvora.sdk.editor.util.GradientFactory;
import io.ralvora.sdk.editor.util.ScaleCalculator;
import io.ralvora.sdk.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkTest {

    @Test
    public void borderRenderTaskFitsSourceAndFramesItOnMainThread() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        final Bitmap[] result = new Bitmap[1];
        final Thread[] thread = new Thread[1];
        new BorderRenderTask(source, 100, 100, bitmap -> {
            result[0] = bitmap;
            thread[0] = Thread.currentThread();
        }).execute();
        // Waits at most 10 s; on a timeout result stays null and assertNotNull fails.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(result[0]);
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        // The 400x200 source fitted into 100x100 becomes 100x50, framed by the same padding on
        // every side. So the padding is (width − 100) / 2, and the height must be 50 + 2 ×
        // padding.
        int padding = (result[0].getWidth() - 100) / 2;
        assertTrue(padding > 0);
        assertEquals(100 + 2 * padding, result[0].getWidth());
        assertEquals(50 + 2 * padding, result[0].getHeight());
        // y padding + 25 is the picture's middle row, and x 50 lies in the picture for any padding
        // below 50.
        assertEquals(Color.RED, result[0].getPixel(50, padding + 25));
        // The corner belongs to the frame, not the picture.
        assertTrue(result[0].getPixel(0, 0) != Color.RED);
    }

    @Test
    public void gradientAlphaRisesTowardGravityEdge() {
        // 0x80ff0000 is red with alpha 0x80, faded toward the bottom edge.
        PaintDrawable drawable = (PaintDrawable) GradientFactory.createGradientDrawable(0x80ff0000, 5, Gravity.BOTTOM);
        drawable.setBounds(0, 0, 10, 100);
        Bitmap bitmap = Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(0, Color.alpha(bitmap.getPixel(5, 0)));
        int middle = Color.alpha(bitmap.getPixel(5, 50));
        int bottom = Color.alpha(bitmap.getPixel(5, 99));
        assertTrue(middle > 0 && middle < bottom);
        // Alpha is 0 on the top row, in between at row 50, and within four steps of the colour's
        // 0x80 on the bottom row.
        assertTrue(bottom >= 0x7c && bottom <= 0x80);
    }

    @Test
    public void colorEvaluatorBlendsEachChannel() {
        // Halfway, alpha goes from 255 toward 0 and red from 0 toward 255, both 127.5 exactly. The
        // expected 0x80 and 0x7f match the start plus a step truncated toward zero: 255 − 127 and
        // 0 + 127. Green gives 0x40 and blue 0x20.
        Object mid = ColorEvaluator.getInstance().evaluate(0.5f, 0xff000000, 0x00ff8040);
        assertEquals(0x807f4020, mid);
    }

    @Test
    public void fitSizeKeepsAspect() {
        // The scale is the smaller of 100/400 and 100/200, 0.25, so 400x200 gives 100x50. For
        // 20x40 the scale is min(5, 2.5) = 2.5, giving 50x100, while with false the smaller
        // picture keeps its 20x40.
        assertArrayEquals(new int[] {100, 50}, ScaleCalculator.computeFitSize(400, 200, 100, 100, true));
        assertArrayEquals(new int[] {50, 100}, ScaleCalculator.computeFitSize(20, 40, 100, 100, true));
        assertArrayEquals(new int[] {20, 40}, ScaleCalculator.computeFitSize(20, 40, 100, 100, false));
    }

    /**
     * assertArrayEquals is not among the static imports, so this wrapper lets the calls above read
     * without the class prefix.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    @Test
    public void dotDotViewDrawsSelectedDot() {
        // Three dots of radius 10 with a margin of 10 span 3 × 20 + 2 × 10 = 80 px, centred in 200
        // from x 60, which gives the centres of the comment below.
        DotDotView view = new DotDotView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.num_dots, "3")
                        .addAttribute(R.attr.radius, "10px")
                        .addAttribute(R.attr.dot_margin, "10px")
                        .addAttribute(R.attr.selected_dot_color, "#ff0000ff")
                        .addAttribute(R.attr.unselected_dot_color, "#ff888888")
                        .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 40);
        view.setIndex(2);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // 3 dots of radius 10 with margin 10: centres 70, 100, 130
        assertEquals(Color.BLUE, bitmap.getPixel(130, 20));
        assertEquals(Color.GRAY, bitmap.getPixel(70, 20));
        assertEquals(Color.GRAY, bitmap.getPixel(100, 20));
        assertEquals(0, bitmap.getPixel(160, 20));
    }
}
