package com.ek.emojikeyboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.CustomKeyTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** K1: the letters drawn with the theme's key background and readable labels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardViewTest {

    /** How many pixels of the key's area are near the colour. */
    private static int pixels(Bitmap bitmap, Key key, int color) {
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

    @Test
    public void keysAreDrawnWithTheThemesBackgroundAndLabelColours() {
        ImeHarness h = ImeHarness.start();
        h.type("a");
        MainKeyboardView view = h.keyboardView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        ThemeManager themes = ThemeManager.getInstance();
        ThemeSpec keyTheme = themes.getKeyTheme();
        Key q = h.key('q');
        assertEquals(ThemeManager.parseColor(keyTheme.getThemeId()),
                bitmap.getPixel(q.getX() + q.getWidth() / 2, q.getY() + 3));
        assertTrue(pixels(bitmap, q, ThemeManager.parseColor(keyTheme.getPackageName())) > 10);
        int tint = themes.isConciseOrMaterial() ? view.getResources().getColor(R.color.function_text_color)
                : ThemeManager.parseColor(keyTheme.getIconPath());
        assertTrue(pixels(bitmap, h.key(-5), tint) > 10);
    }

    @Test
    public void aCustomKeyWithoutBackgroundsTakesTheKeysUnswapped() {
        ImeHarness.start();
        ThemeManager themes = ThemeManager.getInstance();
        StateListDrawable drawable = (StateListDrawable) ThemeManager.createStateDrawable(themes, new CustomKeyTheme());
        drawable.setState(new int[0]);
        assertEquals(ThemeManager.parseColor(themes.getKeyTheme().getThemeId()),
                ((GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor());
    }
}
