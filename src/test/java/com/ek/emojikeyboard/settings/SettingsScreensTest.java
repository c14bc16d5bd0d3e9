/*
 * Exercises the settings activity and its parts under Robolectric. It covers the general screen's
 * preferences and their dependencies, each fragment that SettingsActivity can be asked to show,
 * the seek-bar dialog preference and the radio-button preference. It also covers the privacy page
 * with its feedback mail link, the overlay service that prompts the user to choose the keyboard,
 * and the fragment test host. Shared helpers find the visible PreferenceFragment after idling the
 * main looper, and click a preference's list row by key or title so that the framework's own click
 * path runs. All tests read the application's default shared preferences, which the screens write
 * to.
 */
package com.ek.emojikeyboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.ui.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings screens, privacy page, choose-IME overlay, fragment test host. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static PreferenceFragment shownFragment(android.app.Activity activity) {
        // Idling first lets pending fragment transactions commit, so getFragments and isVisible
        // are up to date.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Returns the first visible fragment; fragments that are added but not shown are
            // skipped.
            if (f.isVisible()) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no fragment shown");
    }

    /** Clicks the row of the preference with that key or title, as a tap on the list does. */
    private static void click(PreferenceFragment fragment, String keyOrTitle) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference p = (Preference) adapter.getItem(i);
            // The key is matched first, then the title. String.valueOf turns a null title into the
            // text "null", so an untitled row never matches a real title.
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                // performItemClick goes through the list's item-click listener, as a real tap
                // does, which reaches the preference's own click handling.
                list.performItemClick(null, i, i);
                // Idling ensures any dialog, fragment change or activity start posted by the click
                // has happened before the helper returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + keyOrTitle);
    }

    @Test
    public void settingsOpenOnGeneralScreen_storesChanges_linksToOtherScreens() {
        // launchSettings only records an intent; the activity is then built from that intent.
        ImeHarness.start().ime.launchSettings("long_press_comma");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment general = shownFragment(activity);
        assertTrue(general instanceof PreferencesSettingsFragment);

        // A change is stored, and the dependent preferences follow it.
        assertTrue(general.findPreference("pref_key_preview_popup_dismiss_delay").isEnabled());
        // Before any change, the popup dismiss delay and vibration duration are enabled and the
        // sound volume is disabled. The three clicks below flip each dependency.
        assertTrue(general.findPreference("pref_vibration_duration_settings").isEnabled());
        assertFalse(general.findPreference("pref_keypress_sound_volume").isEnabled());
        click(general, "popup_on");
        click(general, "vibrate_on");
        // sound_on starts off, so this click turns it on and enables the volume preference.
        click(general, "sound_on");
        assertFalse(prefs.getBoolean("popup_on", true));
        assertFalse(prefs.getBoolean("vibrate_on", true));
        assertFalse(general.findPreference("pref_key_preview_popup_dismiss_delay").isEnabled());
        assertFalse(general.findPreference("pref_vibration_duration_settings").isEnabled());
        assertTrue(general.findPreference("pref_keypress_sound_volume").isEnabled());

        // Screens that are activities open by intent; the others open in place.
        click(general, "Languages");
        // Languages is a separate activity, so the click starts it instead of swapping the
        // fragment.
        Intent languages = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageSelectionPreferences.class.getName(), languages.getComponent().getClassName());
        LanguageSelectionPreferences languageScreen =
                Robolectric.buildActivity(LanguageSelectionPreferences.class, languages).setup().get();
        assertEquals("Languages", languageScreen.getTitle().toString());
        assertEquals(1, languageScreen.getPreferenceScreen().getPreferenceCount());

        // Display swaps fragments inside the same activity, so shownFragment now returns the new
        // one.
        click(general, "Display");
        PreferenceFragment display = shownFragment(activity);
        assertTrue(display instanceof DisplaySettingsFragment);
        click(display, "night_on");
        assertTrue(prefs.getBoolean("night_on", false));
    }

    @Test
    public void fragmentsNamedBySettingsActivity_loadTheirScreens() {
        String[] names = {SettingsActivity.gestureFragmentName,
                SettingsActivity.customInputStyleFragmentName, SettingsActivity.advancedFragmentName,
                SettingsActivity.displayFragmentName};
        // Each name is a fragment class name passed as EXTRA_SHOW_FRAGMENT. The shown fragment
        // must be that class and must have loaded at least one preference.
        for (String name : names) {
            Intent intent = new Intent().putExtra(SettingsActivity.EXTRA_SHOW_FRAGMENT, name);
            SettingsActivity activity =
                    Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            PreferenceFragment fragment = shownFragment(activity);
            assertEquals(name, fragment.getClass().getName());
            assertTrue(name, fragment.getPreferenceScreen().getPreferenceCount() > 0);
        }
    }

    private static AlertDialog openDialog(PreferenceFragment fragment, String key) {
        click(fragment, key);
        // click() has already idled the looper, so the latest dialog is the one this click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // Clicking the button view runs the dialog's listener and dismisses the dialog; idling
        // then runs any work it posted.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void seekBarPreference_clampsSnapsSavesResetsAndCancels() {
        // 130 is above the preference's maximum, so clamping can be checked when the dialog opens.
        // The summary still shows the stored 130.
        prefs.edit().putInt("pref_vibration_duration_settings", 130).commit();
        PreferenceFragment general = shownFragment(
                Robolectric.buildActivity(SettingsActivity.class).setup().get());
        Preference pref = general.findPreference("pref_vibration_duration_settings");
        assertEquals("130 ms", pref.getSummary());

        AlertDialog dialog = openDialog(general, "pref_vibration_duration_settings");
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seek_bar_dialog_bar);
        assertEquals(100, bar.getProgress()); // clamped to maxValue
        // 57 is not a multiple of the step of 5; the bar settles on 55.
        bar.setProgress(57);
        assertEquals(55, bar.getProgress()); // snapped to stepSize 5
        assertEquals("55 ms", ((TextView) dialog.findViewById(R.id.seek_bar_dialog_value)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(55, prefs.getInt("pref_vibration_duration_settings", -1));
        assertEquals("55 ms", pref.getSummary());

        dialog = openDialog(general, "pref_vibration_duration_settings");
        ((SeekBar) dialog.findViewById(R.id.seek_bar_dialog_bar)).setProgress(10);
        // Cancel discards the moved bar, so the stored 55 stays.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(55, prefs.getInt("pref_vibration_duration_settings", -1));

        dialog = openDialog(general, "pref_vibration_duration_settings");
        // The neutral button removes the key, and the summary falls back to the 20 ms default.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prefs.contains("pref_vibration_duration_settings"));
        assertEquals("20 ms", pref.getSummary());
    }

    @Test
    public void radioButtonPreference_reportsSelectionFromRowAndButton() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final RadioButtonPreference pref = new RadioButtonPreference(activity);
        // A one-element array lets the anonymous listener count its calls.
        final int[] selections = {0};
        pref.setSelectionListener(new RadioButtonPreference.SelectionListener() {
            @Override
            public void onSelected(RadioButtonPreference preference) {
                assertSame(pref, preference);
                selections[0]++;
                // Checking the preference happens here, in the listener, so the button's state
                // after the row click comes from this call.
                preference.setChecked(true);
            }
        });
        View row = pref.getView(null, new ListView(activity));
        RadioButton button = (RadioButton) row.findViewById(R.id.radio_button);
        assertFalse(button.isChecked());
        row.performClick();
        assertTrue(button.isChecked());
        button.performClick();
        // The row click and the button click each report one selection, even though the button was
        // already checked the second time.
        assertEquals(2, selections[0]);
    }

    @Test
    public void privacyLinkOpensPage_feedbackLinkSendsMailWithVersionAndSystemInfo() throws Exception {
        PreferenceFragment general = shownFragment(
                Robolectric.buildActivity(SettingsActivity.class).setup().get());
        click(general, "Privacy Policy");
        Intent help = shadowOf(general.getActivity()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(205, help.getIntExtra("switch_webview_select", 0));

        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());

        InputStream in = page.getAssets().open("privacy.html");
        // The \A delimiter makes next() return the whole stream as a single token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // Finds the first href in the page that points at the web-mail compose link.
        Matcher link = Pattern.compile("href=\"([^\"]*mail\\.google\\.com/mail[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // The WebView client claims the link (returns true) and starts a mail intent instead of
        // loading the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject and body carry the app version and system information; the expected values
        // are those of the test build.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App version:1.0") && body.contains("Android version:35"));
    }

    @Test
    public void chooseImeService_showsOverlay_touchOrOkDismissesItAndEndsService() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        // Two rounds on a newly started service each time: round 0 closes the overlay with OK,
        // round 1 with a touch.
        for (int round = 0; round < 2; round++) {
            ServiceController<ChooseImeIndicateService> service =
                    Robolectric.buildService(ChooseImeIndicateService.class).create().startCommand(0, 1);
            // The overlay is a view added directly to the window manager, so the shadow's view
            // list holds just that one view.
            java.util.List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
            assertEquals(1, views.size());
            View overlay = views.get(0);
            TextView title = (TextView) overlay.findViewById(R.id.choose_ime_indicate_dialog_title);
            assertEquals("Choose Emoji Keyboard", title.getText().toString());
            if (round == 0) {
                overlay.findViewById(R.id.btn_ok).performClick();
            } else {
                overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            }
            assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
            // Dismissing the overlay also stops the service, which Robolectric records as the next
            // stopped service.
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(ChooseImeIndicateService.class.getName(), stopped.getComponent().getClassName());
            // The service is destroyed before the next round, so only the new instance remains.
            service.destroy();
        }
    }

    @Test
    public void testFragmentActivity_hostsNamedFragment_andRequiresTheName() {
        // The show_fragment extra names the fragment class to host.
        TestFragmentActivity host = Robolectric.buildActivity(TestFragmentActivity.class,
                new Intent().putExtra("show_fragment", GestureSettingsFragment.class.getName()))
                .setup().get();
        assertTrue(host.fragment instanceof GestureSettingsFragment);
        assertTrue(host.fragment.isAdded());
        assertNotNull(((PreferenceFragment) host.fragment).getPreferenceScreen());
        try {
            // Without the extra, create must throw IllegalArgumentException; reaching the next
            // line fails the test.
            Robolectric.buildActivity(TestFragmentActivity.class).create();
            throw new AssertionError("no exception");
        } catch (IllegalArgumentException expected) {
            // the extra is required
        }
    }
}
