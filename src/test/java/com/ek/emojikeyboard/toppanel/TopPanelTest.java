/*
 * Robolectric tests drive the input method through ImeHarness. They click the settings, theme and
 * close buttons of the top panel, which sits over the letters, and of the setting top panel, which
 * sits over the settings grid. They then check which views are shown, which activity was started
 * and whether the input view is still shown. One test writes a theme folder under
 * ThemeManager.THEME_DIR and applies it before the harness starts, checks the settings icons, and
 * deletes the folder afterwards.
 */
package com.ek.emojikeyboard.toppanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.theme.BuiltinTheme;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.store.ThemeTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** The buttons of the top panel and of the setting top panel, and their themed icons. */
@RunWith(RobolectricTestRunner.class)
public class TopPanelTest {

    /**
     * Both panels hold a button with the same id, so the panel is looked up first and the id
     * inside it; a findViewById on the whole input view would stop at the first match.
     */
    private static View button(ImeHarness h, int panel, int id) {
        return h.inputView.findViewById(panel).findViewById(id);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees one
     * start; null means nothing was started since the last call.
     */
    private static String nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsShowsTheSettingPanelAndItsButtonTheLetters() {
        ImeHarness h = ImeHarness.start();
        h.click(button(h, R.id.top_panel_view, R.id.settings_btn));
        assertTrue(h.inputView.findViewById(R.id.setting_grid_view).isShown());
        assertTrue(h.inputView.findViewById(R.id.setting_top_panel).isShown());
        assertFalse(h.keyboardView().isShown());
        assertFalse(h.inputView.findViewById(R.id.top_panel_view).isShown());

        // The settings button of the setting panel toggles back: the letters and the top panel
        // return, and the grid ends as GONE, not merely hidden by a parent.
        h.click(button(h, R.id.setting_top_panel, R.id.settings_btn));
        assertTrue(h.keyboardView().isShown());
        assertTrue(h.inputView.findViewById(R.id.top_panel_view).isShown());
        assertEquals(View.GONE, h.inputView.findViewById(R.id.setting_grid_view).getVisibility());
    }

    @Test
    public void themeOpensTheThemeStoreFromBothPanels() {
        ImeHarness h = ImeHarness.start();
        h.click(button(h, R.id.top_panel_view, R.id.theme_btn));
        assertEquals(ThemeTabActivity.class.getName(), nextActivity());
        // The setting panel's theme button is only reached after the settings button has swapped
        // the panels.
        h.click(button(h, R.id.top_panel_view, R.id.settings_btn));
        h.click(button(h, R.id.setting_top_panel, R.id.theme_btn));
        assertEquals(ThemeTabActivity.class.getName(), nextActivity());
    }

    @Test
    public void aDownloadedThemeWithoutCustomKeysGivesTheButtonsItsIcons() throws Exception {
        // The theme folder holds a config with just a name, so it has no custom keys, and one 8x8
        // PNG named ic_settings.png.
        File dir = new File(ThemeManager.THEME_DIR, "plain");
        dir.mkdirs();
        try (FileWriter config = new FileWriter(new File(dir, "theme_config.xml"))) {
            config.write("<Theme name=\"plain\"/>");
        }
        try (FileOutputStream icon = new FileOutputStream(new File(dir, "ic_settings.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        }
        // Applied before the harness starts, so the views that the start creates are the ones
        // checked.
        BuiltinTheme.applyCustomTheme(RuntimeEnvironment.getApplication(), "plain");
        try {
            ImeHarness h = ImeHarness.start();
            ImageButton settings = (ImageButton) button(h, R.id.top_panel_view, R.id.settings_btn);
            // getCreatedFromResId is the resource a drawable was loaded from; when it is not
            // R.drawable.ic_settings, the icon came from elsewhere than the built-in drawable.
            assertNotEquals(R.drawable.ic_settings, shadowOf(settings.getDrawable()).getCreatedFromResId());
            settings = (ImageButton) button(h, R.id.setting_top_panel, R.id.settings_btn);
            assertNotEquals(R.drawable.ic_settings, shadowOf(settings.getDrawable()).getCreatedFromResId());
            // Search mode without the theme's key colours.
            h.ime.changeTopPanelStatus(2);
            assertTrue(button(h, R.id.top_panel_view, R.id.search_et).isShown());
        } finally {
            // A directory is deleted only once it is empty, so its files go first; the finally
            // keeps the folder from reaching later tests.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    @Test
    public void closeHidesTheKeyboardFromBothPanels() {
        ImeHarness h = ImeHarness.start();
        h.click(button(h, R.id.top_panel_view, R.id.close_btn));
        assertFalse(h.ime.isInputViewShown());

        // restart shows the input view again after the first close, so the second close starts
        // from a shown keyboard.
        h.restart();
        assertTrue(h.ime.isInputViewShown());
        h.click(button(h, R.id.top_panel_view, R.id.settings_btn));
        h.click(button(h, R.id.setting_top_panel, R.id.close_btn));
        assertFalse(h.ime.isInputViewShown());
    }
}
