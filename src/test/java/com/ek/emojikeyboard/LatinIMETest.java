/*
 * Runs LatinIME end to end through ImeHarness. Each test starts a fresh harness, taps keys or
 * calls the service directly, then reads the editor's text, shadows or private fields. Preferences
 * written before start are the ones the service uses. Key codes follow the harness: -1 is shift
 * and -5 deletes.
 */
package com.ek.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Typing and the key-press feedback, and the outline. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    @Test
    public void typesWordsCapitalsDeleteAndEnterIntoTheEditor() {
        ImeHarness h = ImeHarness.start();
        h.type("Hi there");
        assertEquals("Hi there", h.text());
        // Delete removes the one character before the cursor, here the final 'e'.
        h.tapKey(-5);
        assertEquals("Hi ther", h.text());
        h.tapKey('\n');
        assertEquals("Hi ther\n", h.text());
    }

    /** Keeps the key click AudioManager was last asked to play. */
    @Implements(AudioManager.class)
    public static class ShadowClickAudioManager extends ShadowAudioManager {
        static int effect = -1;
        static float volume;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            ShadowClickAudioManager.effect = effectType;
            ShadowClickAudioManager.volume = volume;
        }
    }

    @Test
    @Config(shadows = ShadowClickAudioManager.class)
    public void keyPressesVibrateClickAndShowTheirLabelAsTheTypingSettingsSay() {
        // commit writes synchronously, so the values are in place when start creates the service.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_vibration_duration_settings", 60)
                .putBoolean("sound_on", true).putInt("pref_keypress_sound_volume", 80)
                .putBoolean("popup_on", true).putInt("pref_key_preview_popup_dismiss_delay", 300).commit();
        ImeHarness h = ImeHarness.start();
        h.tapKey('Q');
        Vibrator vibrator = (Vibrator) h.ime.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        assertEquals(AudioManager.FX_KEYPRESS_STANDARD, ShadowClickAudioManager.effect);
        // The stored volume 80 reaches playSoundEffect as 80 / 100 = 0.8.
        assertEquals(0.8f, ShadowClickAudioManager.volume, 0.001f);
        // The preview popup is a private field of MainKeyboardView, so it is read by reflection.
        PopupWindow preview = ReflectionHelpers.getField(h.keyboardView(), "previewPopup");
        assertTrue(preview.isShowing());
        assertEquals("Q", ((TextView) preview.getContentView()).getText().toString());
        // Hidden the stored 300 ms after the key went up (the frames since took a few ms).
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(preview.isShowing());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertFalse(preview.isShowing());

        h.tapKey(' ');
        // The space bar plays its own effect, not the standard keypress.
        assertEquals(AudioManager.FX_KEYPRESS_SPACEBAR, ShadowClickAudioManager.effect);
    }

    @Test
    public void shiftFollowsTheEditorsCapsModeAndTheShiftKey() {
        ImeHarness h = ImeHarness.start();
        // The editor asks for sentence capitals, so an empty field starts on capital keys.
        assertEquals("Q", h.key('Q').getLabel());
        h.tapKey('Q');
        // After one capital the keys drop back to small letters.
        assertNotNull(h.key('q'));
        // Shift makes 'B' a capital. After ". " the editor's caps mode turns capitals on again, so
        // 'C' is a key.
        h.tapKey(-1);
        h.tapKey('B');
        h.tapKey('.');
        h.tapKey(' ');
        assertNotNull(h.key('C'));
        assertEquals("QB. ", h.text());

        // An editor that asks for no capitals starts with small letters.
        h.editor.setInputType(InputType.TYPE_CLASS_TEXT);
        h.restart();
        assertNull(h.key('Q'));
    }

    @Test
    public void enterSendsTheEditorsActionInsteadOfANewLine() {
        ImeHarness h = ImeHarness.start();
        final int[] action = new int[1];
        // Without the multi-line flag, enter sends the IME action set here. restart hands the
        // keyboard a new EditorInfo that carries both changes.
        h.editor.setInputType(InputType.TYPE_CLASS_TEXT);
        h.editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        h.editor.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        h.restart();
        h.type("go");
        h.tapKey('\n');
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // The action was sent in place of a new line, so the text is unchanged.
        assertEquals("go", h.text());
    }

    @Test
    public void deleteRemovesAWholeEmoji() {
        ImeHarness h = ImeHarness.start();
        // commitText skips the keys and puts a surrogate pair, two chars, after 'a'; a single
        // delete must remove both.
        h.ime.getInputLogic().commitText("a\uD83D\uDE00", 1);
        h.tapKey(-5);
        assertEquals("a", h.text());
    }

    @Test
    public void aCombiningAccentComposesWithTheLetterTypedNext() {
        ImeHarness h = ImeHarness.start();
        // 0x0301 is the combining acute accent. Sent as a code with no coordinates (-1, -1), it
        // waits for the next letter, and "e" then becomes the single character U+00E9.
        h.ime.onCodeInput(0x0301, -1, -1, false);
        h.type("e");
        assertEquals("\u00e9", h.text());
        // Delete takes back a waiting accent, not the text.
        h.ime.onCodeInput(0x0301, -1, -1, false);
        h.tapKey(-5);
        h.type("e");
        assertEquals("\u00e9e", h.text());
    }

    @Test
    @Config(qualifiers = "land")
    public void theOutlineFollowsTheVisibleTopInset() {
        // In landscape the keyboard is full screen: the editor's text is shown above the keys.
        ImeHarness h = ImeHarness.start();
        InputMethodService.Insets insets = new InputMethodService.Insets();
        // In landscape the service reports a positive visible top inset.
        h.ime.onComputeInsets(insets);
        assertTrue(insets.visibleTopInsets > 0);
        Outline outline = new Outline();
        // The outline's rect must begin at that same inset, so the visible keyboard region and the
        // outline agree.
        h.inputView.getOutlineProvider().getOutline(h.inputView, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        assertEquals(insets.visibleTopInsets, rect.top);
    }
}
