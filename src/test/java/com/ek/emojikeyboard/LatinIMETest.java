package com.ek.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ek.emojikeyboard.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** K2 typing, the emoji key, the rebuild after a theme change and K5 the outline. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    @Test
    public void typesWordsCapitalsDeleteAndEnterIntoTheEditor() {
        ImeHarness h = ImeHarness.start();
        h.type("Hi there");
        assertEquals("Hi there", h.text());
        Vibrator vibrator = (Vibrator) h.ime.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        h.tapKey(-5);
        assertEquals("Hi ther", h.text());
        h.tapKey('\n');
        assertEquals("Hi ther\n", h.text());
    }

    @Test
    public void shiftFollowsTheEditorsCapsModeAndTheShiftKey() {
        ImeHarness h = ImeHarness.start();
        assertEquals("Q", h.key('Q').getLabel());
        h.tapKey('Q');
        assertNotNull(h.key('q'));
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
        assertEquals("go", h.text());
    }

    @Test
    public void deleteRemovesAWholeEmoji() {
        ImeHarness h = ImeHarness.start();
        h.ime.getInputLogic().commitText("a\uD83D\uDE00", 1);
        h.tapKey(-5);
        assertEquals("a", h.text());
    }

    @Test
    public void aCombiningAccentComposesWithTheLetterTypedNext() {
        ImeHarness h = ImeHarness.start();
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
    public void theEmojiKeyShowsThePalettesAndTheReturnTabTheLetters() {
        ImeHarness h = ImeHarness.start();
        View palettes = h.inputView.findViewById(R.id.palettes_view);
        h.tapKey(-11);
        assertEquals(View.VISIBLE, palettes.getVisibility());
        assertEquals(View.GONE, ((View) h.keyboardView().getParent()).getVisibility());
        h.ime.onCodeInput(-14, -1, -1, false);
        h.idle();
        assertEquals(View.GONE, palettes.getVisibility());
        assertTrue(h.keyboardView().isShown());
    }

    @Test
    public void aThemeChangeRebuildsTheInputViewWhenItIsNextShown() {
        ImeHarness h = ImeHarness.start();
        InputView before = h.inputView;
        ThemeManager.setReloadPending(true);
        h.restart();
        assertNotSame(before, h.inputView);
        assertTrue(!ThemeManager.isReloadPending());
        h.type("ok");
        assertEquals("ok", h.text());
    }

    @Test
    @Config(qualifiers = "land")
    public void theOutlineFollowsTheVisibleTopInset() {
        // In landscape the keyboard is full screen: the editor's text is shown above the keys.
        ImeHarness h = ImeHarness.start();
        InputMethodService.Insets insets = new InputMethodService.Insets();
        h.ime.onComputeInsets(insets);
        assertTrue(insets.visibleTopInsets > 0);
        Outline outline = new Outline();
        h.inputView.getOutlineProvider().getOutline(h.inputView, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        assertEquals(insets.visibleTopInsets, rect.top);
    }
}
