/*
 * Checks that picking an emoji style on EmojiThemeSettingActivity saves it and changes how the
 * keyboard's emoji page draws. The system style draws emoji as text, so its cells carry no bitmap,
 * while Classic gives each cell a BitmapDrawable. EmojiManager is one instance shared by the
 * activity and the keyboard, which is why it is reinitialised before the test. After each pick,
 * firstEmojiCell restarts the keyboard and rebuilds the emoji page so the page reads the new
 * style.
 */
package com.ek.emojikeyboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ek.emojikeyboard.EmojiManager;
import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.keyboard.emoji.EmojiItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The emoji style screen saves the style the keyboard's emoji are drawn in. */
@RunWith(RobolectricTestRunner.class)
public class EmojiStyleTest {
    private static ListView rows(EmojiThemeSettingActivity activity) {
        // Runs posted work, then measures and lays out the list at a fixed 720×2000. The list is
        // never laid out otherwise, and without this its rows would not exist as children.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** The first cell of the keyboard's emoji page, opened by the emoji key and its tab. */
    private static ImageView firstEmojiCell(ImeHarness keyboard) {
        // The restart rebuilds the keyboard with the current style; the key with code -11 then
        // opens the palettes.
        keyboard.restart();
        keyboard.tapKey(-11);
        keyboard.layout();
        ((TabHost) keyboard.inputView.findViewById(R.id.category_tab_host)).setCurrentTab(1);
        // Switching to tab 1 posts loading work; idling for a second lets it finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        keyboard.layout();
        // A draw pass, with a layout before and after it, lets the grid create and bind its cells
        // before child 0 is read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(keyboard.inputView.getWidth(),
                keyboard.inputView.getHeight(), Bitmap.Config.ARGB_8888));
        keyboard.inputView.draw(canvas);
        keyboard.layout();
        RecyclerView grid = (RecyclerView) keyboard.inputView.findViewById(R.id.emoji_grid);
        return (EmojiItemView) grid.getChildAt(0);
    }

    /**
     * A BitmapDrawable can hold a null bitmap, so both checks are needed to tell a picture from
     * text.
     */
    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void tappingAStyle_savesIt_andTheKeyboardsEmojiFollow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The flag is reset so that its later true value can only come from the click.
        ImeApplication.setThemeChanged(false);
        EmojiManager.init(RuntimeEnvironment.getApplication()); // a singleton left by an earlier test
        assertTrue(EmojiManager.getInstance().isSystemEmojiStyle());
        ImeHarness keyboard = ImeHarness.start();
        assertFalse(hasBitmap(firstEmojiCell(keyboard)));
        EmojiThemeSettingActivity activity = Robolectric.buildActivity(EmojiThemeSettingActivity.class).setup().get();
        ListView list = rows(activity);
        // Two rows: the system style first, Classic second.
        assertEquals(2, list.getChildCount());
        // Row 0, the system style, draws the emoji as text; row 1 shows the style's pictures.
        EmojiItemView system = (EmojiItemView) list.getChildAt(0).findViewById(R.id.tv_label_emoji);
        EmojiItemView classic = (EmojiItemView) list.getChildAt(1).findViewById(R.id.tv_label_emoji);
        assertFalse(hasBitmap(system));
        assertTrue(hasBitmap(classic));
        // Classic has no check mark yet, because the system style is current.
        assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.img_status)).getDrawable());

        // The row's click saves the style name, raises the theme-changed flag and switches the
        // shared EmojiManager.
        list.getChildAt(1).performClick();
        assertEquals("Classic", PreferenceHelper.readEmojiTheme(prefs));
        assertTrue(ImeApplication.isThemeChanged());
        assertFalse(EmojiManager.getInstance().isSystemEmojiStyle());
        // Laying the list out again rebinds its rows, so the check mark moves to row 1.
        list = rows(activity);
        assertNotNull(((ImageView) list.getChildAt(1).findViewById(R.id.img_status)).getDrawable());
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.img_status)).getDrawable());
        assertTrue(hasBitmap(firstEmojiCell(keyboard)));

        list.getChildAt(0).performClick();
        assertTrue(EmojiManager.getInstance().isSystemEmojiStyle());
        assertFalse(hasBitmap(firstEmojiCell(keyboard)));
    }
}
