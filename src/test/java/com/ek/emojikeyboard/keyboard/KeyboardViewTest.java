/*
 * Renders the main keyboard view into an offscreen ARGB bitmap and checks its pixels against the
 * current theme. The first test checks key backgrounds and label colours. The second checks the
 * stretched space-bar icon and the shift key's bitmap, then its text label once bitmap keys are
 * turned off through the Display settings screen. The third checks the state drawable built for a
 * custom key theme that sets no backgrounds. Text-labels-only mode lives in a shared preference,
 * which must be written before the harness starts or changed through settings followed by a
 * restart.
 */
package com.ek.emojikeyboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.settings.PreferenceHelper;
import com.ek.emojikeyboard.settings.SettingsActivity;
import com.ek.emojikeyboard.theme.CustomKeyTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The letters drawn with the theme's key background, readable labels and key icons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {

    /** How many pixels of the key's area are near the colour. */
    private static int pixels(Bitmap bitmap, Key key, int color) {
        // Counts pixels whose summed red, green and blue distances from the target colour are
        // below 40, ignoring alpha. For example, 0xFF606060 differs from 0xFF616161 by 3 and
        // counts. The tolerance absorbs antialiasing at glyph edges. The loops cover exactly the
        // key's rectangle, so the key must lie inside the bitmap.
        int count = 0;
        for (int x = key.getX(); x < key.getX() + key.getWidth(); x++) {
            for (int y = key.getY(); y < key.getY() + key.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    private static Bitmap draw(MainKeyboardView view) {
        // The bitmap is drawn at the view's laid-out size. createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void setTextLabelsOnly(boolean on) {
        // commit() writes synchronously, so the value is stored before ImeHarness.start builds the
        // keyboard.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PreferenceHelper.KEY_DISABLE_BITMAP_KEYS, on).commit();
    }

    @Test
    public void keysAreDrawnWithTheThemesBackgroundAndLabelColours() {
        // With text labels, the pixels on key q are its drawn letter in the theme's text colour
        // rather than a bitmap.
        setTextLabelsOnly(true);
        ImeHarness h = ImeHarness.start();
        h.type("a");
        MainKeyboardView view = h.keyboardView();
        Bitmap bitmap = draw(view);

        ThemeManager themes = ThemeManager.getInstance();
        ThemeSpec keyTheme = themes.getKeyTheme();
        Key q = h.key('q');
        // The sample sits 3 px below the key's top edge at its horizontal centre: inside the
        // background but above the label.
        assertEquals(ThemeManager.parseColor(keyTheme.getBackground()),
                bitmap.getPixel(q.getX() + q.getWidth() / 2, q.getY() + 3));
        assertTrue(pixels(bitmap, q, ThemeManager.parseColor(keyTheme.getTextColor())) > 10);
        // Concise and Material themes tint function labels with the app's resource colour, and
        // other themes use the key theme's function text colour. The key with code -5 is then
        // checked against whichever colour applies.
        int tint = themes.isConciseOrMaterial() ? view.getResources().getColor(R.color.function_text_color)
                : ThemeManager.parseColor(keyTheme.getFunctionTextColor());
        assertTrue(pixels(bitmap, h.key(-5), tint) > 10);
    }

    @Test
    public void theSpaceBarDrawsItsIconAndTheShiftKeyItsBitmapUnlessTextLabelsOnly() {
        ImeHarness h = ImeHarness.start();
        Bitmap bitmap = draw(h.keyboardView());
        Key space = h.key(' ');
        // These are the expected colours of the space-bar icon and the shift bitmap, matched
        // within the tolerance of pixels(). More than five matching pixels per pixel of key width
        // means the bar spans the key.
        int bar = 0xFF616161;
        int shiftBitmap = 0xFF1E3A8A;
        // The nine-patch bar is stretched to the key's width (iconScale 1.0).
        assertTrue(pixels(bitmap, space, bar) > space.getWidth() * 5);
        assertTrue(pixels(bitmap, h.key(-1), shiftBitmap) > 200);

        // Ticked on the Display screen: the running keyboard shows text labels when it shows next.
        Intent intent = new Intent()
                .putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.displayFragmentName);
        // The Intent above opens SettingsActivity directly on the Display fragment through
        // EXTRA_SHOW_FRAGMENT.
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Idling lets the fragment transaction run, so the fragment and its list view exist.
        h.idle();
        ListView rows = (ListView) settings.get().getFragmentManager().getFragments().get(0).getView()
                .findViewById(android.R.id.list);
        // Row 1 of the Display list is the preference that turns bitmap keys off; performItemClick
        // toggles and stores it the way a tap does.
        rows.performItemClick(null, 1, 1);
        settings.pause().stop();
        // The running keyboard takes up the new value only when it is shown again, hence the
        // restart.
        h.restart();
        bitmap = draw(h.keyboardView());
        Key shift = h.key(-1);
        assertEquals(0, pixels(bitmap, shift, shiftBitmap));
        // Its label: pixels in the key's middle that are not its background.
        int background = bitmap.getPixel(shift.getX() + 2, shift.getY() + shift.getHeight() / 2);
        int label = 0;
        // Counts pixels in the key's central half, from a quarter to three quarters on each axis,
        // that differ from the background. For a 100×80 key that area is 50×40, or 2000 pixels,
        // and more than 20 differing pixels means a text label is drawn.
        for (int x = shift.getX() + shift.getWidth() / 4; x < shift.getX() + shift.getWidth() * 3 / 4; x++) {
            for (int y = shift.getY() + shift.getHeight() / 4; y < shift.getY() + shift.getHeight() * 3 / 4; y++) {
                label += bitmap.getPixel(x, y) == background ? 0 : 1;
            }
        }
        assertTrue(label > 20);
        // The space bar keeps its icon even in text-labels-only mode.
        assertTrue(pixels(bitmap, space, bar) > space.getWidth() * 5);
    }

    @Test
    public void aCustomKeyWithoutBackgroundsTakesTheKeysUnswapped() {
        ImeHarness.start();
        ThemeManager themes = ThemeManager.getInstance();
        // A new CustomKeyTheme sets no backgrounds, so the state drawable's default entry must
        // carry the key theme's own background colour.
        StateListDrawable drawable = (StateListDrawable) ThemeManager.createStateDrawable(themes, new CustomKeyTheme());
        // An empty state array selects the default, unpressed entry.
        drawable.setState(new int[0]);
        assertEquals(ThemeManager.parseColor(themes.getKeyTheme().getBackground()),
                ((GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor());
    }
}
