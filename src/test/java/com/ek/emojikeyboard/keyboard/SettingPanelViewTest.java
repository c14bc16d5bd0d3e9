/*
 * Opens the keyboard's setting panel from the top bar's settings button and taps its items by
 * position in the panel's ViewPager. Page 0 holds the eight setting items and page 1 the rate
 * item. Toggle items are checked through shared preferences and through the drawable resource of
 * the item's status icon. The remaining items are checked by the intent the application records as
 * started next. Positions follow the panel's layout, so reordering its items breaks these tests.
 */
package com.ek.emojikeyboard.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.font.FontSettingActivity;
import com.ek.emojikeyboard.settings.EmojiThemeSettingActivity;
import com.ek.emojikeyboard.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The items of the setting panel, tapped as the user taps them (size: HeightAdjustViewTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelViewTest {

    private static ImeHarness openPanel() {
        ImeHarness h = ImeHarness.start();
        h.click(h.inputView.findViewById(R.id.top_panel_view).findViewById(R.id.settings_btn));
        return h;
    }

    /** Item i of page 0 (the eight settings) or page 1 (rate). */
    private static View item(ImeHarness h, int page, int i) {
        ViewGroup pager = (ViewGroup) h.inputView.findViewById(R.id.setting_viewpager);
        // The pager's two pages must both be attached as children in order, so that a page index
        // is also a child index.
        return ((ViewGroup) pager.getChildAt(page)).getChildAt(i);
    }

    private static int status(ImeHarness h, int i) {
        // Layout first, so the icon reflects the latest toggle. The resource id the drawable was
        // created from tells the on and off icons apart.
        h.layout();
        ImageView status = (ImageView) item(h, 0, i).findViewById(R.id.status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static Intent nextActivity() {
        // Each call consumes one recorded start, so every click must be followed by exactly one
        // read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void nightAutoCorrectionAndVibrationToggle() {
        ImeHarness h = openPanel();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(h.ime);
        // Night mode appends a view to the input view. The count taken before lets the test find
        // that view at index children and later check that it has been removed.
        int children = h.inputView.getChildCount();
        h.click(item(h, 0, 0));
        assertTrue(prefs.getBoolean("night_on", false));
        View spacer = h.inputView.getChildAt(children);
        // The spacer is translucent black and covers the full height of the input view.
        assertEquals(0x80000000, ((ColorDrawable) spacer.getBackground()).getColor());
        h.layout();
        assertEquals(spacer.getHeight(), h.inputView.getHeight());
        assertEquals(R.drawable.ic_btn_status_on, status(h, 0));
        // A second tap turns night mode off and removes the spacer again.
        h.click(item(h, 0, 0));
        assertEquals(children, h.inputView.getChildCount());

        // Auto-correction starts on, so one tap turns it off.
        assertEquals(R.drawable.ic_btn_status_on, status(h, 1));
        h.click(item(h, 0, 1));
        assertFalse(prefs.getBoolean("pref_key_auto_correction", true));
        assertEquals(R.drawable.ic_btn_status_off, status(h, 1));

        h.click(item(h, 0, 2));
        assertFalse(prefs.getBoolean("vibrate_on", true));
        assertEquals(R.drawable.ic_btn_status_off, status(h, 2));
        // The panel is closed with the settings button in its own top bar, so the keys can be
        // typed on again.
        h.click(h.inputView.findViewById(R.id.setting_top_panel).findViewById(R.id.settings_btn));
        h.type("a");
        // With vibrate_on off, typing must not start the vibrator.
        assertFalse(shadowOf((Vibrator) h.ime.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void emojiStyleFontsSettingsLanguagesAndRateOpenTheirScreens() {
        ImeHarness h = openPanel();
        h.click(item(h, 0, 4));
        assertEquals(EmojiThemeSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        h.click(item(h, 0, 5));
        assertEquals(FontSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        h.click(item(h, 0, 6));
        Intent settings = nextActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The entry extra names the preference the settings screen is opened for.
        assertEquals("long_press_comma", settings.getStringExtra("entry"));
        h.click(item(h, 0, 7));
        Intent languages = nextActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, languages.getAction());
        // The input method id, in package/.ClassName form, tells the system screen whose subtypes
        // to show.
        assertEquals(h.ime.getPackageName() + "/." + LatinIME.class.getSimpleName(),
                languages.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
        h.click(item(h, 1, 0));
        assertEquals("market://details?id=com.ek.emojikeyboard", nextActivity().getDataString());
    }
}
