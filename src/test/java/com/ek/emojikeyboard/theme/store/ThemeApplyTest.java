/*
 * Checks that choosing a theme in the store's installed tab changes what the keyboard view paints
 * the next time it is shown. The test copies a downloaded theme folder into THEME_DIR, starts the
 * keyboard through ImeHarness and renders it to a bitmap. It then opens ThemeTabActivity from the
 * keyboard's theme button, applies list entries by position through the popup's apply button,
 * restarts the keyboard and compares pixel counts of fixed colours between the renderings.
 * ThemeManager state is static, so clean() runs both at the start of the test and after it.
 */
package com.ek.emojikeyboard.theme.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.TestServer;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** A theme applied in the store's installed tab is what the keyboard draws when it is next shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeApplyTest {

    @Test
    public void appliedThemeRedrawsTheKeyboardWithItsColoursAndImages() throws Exception {
        // The store's online tab starts fetching previews when the activity is built, so the
        // server must be running before the store opens.
        TestServer.start();
        // Robolectric's native graphics look up their JNI classes on the first decode or compress and abort the
        // JVM when that first use is on a worker thread (the online tab's preview downloads): do it here first.
        BitmapFactory.decodeFile("stubs/data/themes/cool_blue/preview.png")
                .compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
        Application app = RuntimeEnvironment.getApplication();
        // Clears leftovers first, because Files.copy below throws if a target file already exists.
        clean();
        File dir = new File(ThemeManager.THEME_DIR, "cool_blue");
        dir.mkdirs();
        for (File file : new File("stubs/data/themes/cool_blue").listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        // Called after the copy, so the manager starts from the folder that now holds cool_blue.
        ThemeManager.getInstance().reset();
        ImeHarness h = ImeHarness.start();
        // Baseline rendering under the default theme, compared against the later drawings.
        Bitmap light = draw(h);

        h.click(h.inputView.findViewById(R.id.theme_btn));
        // Building the store from the intent the theme button started gives it the same extras the
        // keyboard sent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ThemeTabActivity store = Robolectric.buildActivity(ThemeTabActivity.class, intent).setup().get();
        // Stays null if no pager child is a ThemeInstalledView, and apply then fails on it.
        GridView installed = null;
        ViewGroup pager = (ViewGroup) store.findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ThemeInstalledView) {
                installed = (GridView) pager.getChildAt(i).findViewById(R.id.grid_view);
            }
        }

        // Built-in themes come first in the installed list (Material Dark, Material Light,
        // Concise), so position 0 is Material Dark and position 3 is cool_blue, the only
        // downloaded theme.
        apply(app, installed, 0);
        assertEquals("Material Dark", BuiltinTheme.getCurrentTheme(app));
        // Applying only marks a reload as pending; restart() is what makes the keyboard draw with
        // the new theme.
        assertTrue(ThemeManager.isReloadPending());
        h.restart();
        Bitmap dark = draw(h);
        // The margin of 1000 pixels keeps a few matching pixels in the baseline from satisfying
        // the check by chance.
        assertTrue(count(dark, 0xff263238) > count(light, 0xff263238) + 1000);

        apply(app, installed, 3);
        assertEquals("cool_blue", BuiltinTheme.getCurrentTheme(app));
        h.restart();
        Bitmap blue = draw(h);
        // keyboard_bg.png of the downloaded theme behind the keys, and its key colour.
        assertTrue(count(blue, Color.rgb(21, 101, 192)) > 1000);
        assertTrue(count(blue, 0xffe3f2fd) > 1000);
        // Fewer than 100 pixels of the earlier dark colour may remain once cool_blue is drawn.
        assertTrue(count(blue, 0xff263238) < 100);
    }

    /** The theme manager is static: the next test in this JVM must not find this one's theme. */
    @After
    public void clean() {
        // listFiles returns null when THEME_DIR does not exist, which the loop below treats as
        // empty.
        File[] themes = new File(ThemeManager.THEME_DIR).listFiles(File::isDirectory);
        for (File theme : themes == null ? new File[0] : themes) {
            for (File file : theme.listFiles()) {
                file.delete();
            }
            theme.delete();
        }
        // Clears the cache and the pending-reload flag as well as the files, so the next test
        // starts from neither.
        ThemeManager.getInstance().clearCache();
        ThemeManager.setReloadPending(false);
    }

    private static void apply(Application app, GridView grid, int position) {
        // A fixed 720 by 2000 measure and layout makes the grid create its row views; without it
        // getChildAt(position) would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The item click opens a popup window, and its apply button performs the change.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.apply).performClick();
    }

    private static Bitmap draw(ImeHarness h) {
        h.layout();
        // Sized from the laid-out view, so layout() must run first; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(h.inputView.getWidth(), h.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        h.inputView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts exact ARGB matches, alpha included, so blended edge pixels are never counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            if (pixel == color) {
                n++;
            }
        }
        return n;
    }
}
