/*
 * Checks the candidates of the word being typed. Typing fills suggestion_0 with the typed word and
 * the following slots with candidates; picking one replaces the whole composed word. The more
 * button opens a grid over the keys, and a space can auto-correct. The expected words come from
 * the keyboard's word list, so they change if that list changes.
 */
package com.ek.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The candidates of the typed word in the strip and the expanded grid; auto-correction on space. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    private static View strip(ImeHarness h, int id) {
        return h.inputView.findViewById(R.id.suggestion_strip_view).findViewById(id);
    }

    private static String stripWord(ImeHarness h, int id) {
        return ((TextView) strip(h, id)).getText().toString();
    }

    @Test
    public void typedWordShowsCandidatesInTheStripAndATapReplacesIt() {
        ImeHarness h = ImeHarness.start();
        View topPanel = h.inputView.findViewById(R.id.top_panel_view);
        assertTrue(topPanel.isShown());
        h.type("hel");
        // While a word is being composed the strip replaces the top panel; after a pick the panel
        // returns.
        assertFalse(topPanel.isShown());
        assertEquals("hel", stripWord(h, R.id.suggestion_0));
        assertEquals("help", stripWord(h, R.id.suggestion_1));
        assertEquals("hello", stripWord(h, R.id.suggestion_2));

        h.click(strip(h, R.id.suggestion_2));
        assertEquals("hello", h.text());
        assertTrue(topPanel.isShown());
    }

    /** The grid lists the candidates after the typed word, in the list's order, capitalised like it. */
    @Test
    public void moreOpensTheGridWhereATapPicksAndALongPressShowsTheWord() {
        ImeHarness h = ImeHarness.start();
        h.type("Hel");
        h.click(strip(h, R.id.more_suggestions));
        h.layout();
        GridView grid = (GridView) h.inputView.findViewById(R.id.suggest_layout);
        assertTrue(grid.isShown());
        assertFalse(h.keyboardView().isShown());
        // The grid's source is LatinIME's static suggestionWords, so its order can be asserted
        // directly; grid child 1 is the second word, "Hello".
        assertEquals(Arrays.asList("Help", "Hello", "Held", "Helpful"), LatinIME.suggestionWords);
        assertEquals("Hello", ((TextView) grid.getChildAt(1)).getText().toString());

        // The listener is called directly with position 1, so the popup shows that row's word.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        PopupWindow popup = ReflectionHelpers.getField(h.inputView, "popup");
        assertTrue(popup.isShowing());
        assertEquals("Hello", ((TextView) popup.getContentView().findViewById(R.id.message)).getText().toString());

        // Position 3 is "Helpful"; it replaces the composed "Hel" whole, and the grid gives way to
        // the letters.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        h.idle();
        assertEquals("Helpful", h.text());
        assertFalse(grid.isShown());
        assertTrue(h.keyboardView().isShown());
    }

    @Test
    public void spaceAfterAWordNotInTheListCommitsTheBestCandidateWhileAutoCorrectionIsOn() {
        ImeHarness h = ImeHarness.start();
        // A word not in the list becomes its best candidate; a listed word and one without candidates stay.
        h.type("hel xq the ");
        // "hel" became its best candidate "help", while "xq" and "the" stayed as typed.
        assertEquals("help xq the ", h.text());

        h.click(h.inputView.findViewById(R.id.top_panel_view).findViewById(R.id.settings_btn));
        // The setting panel's auto-correction item.
        h.click(((ViewGroup) ((ViewGroup) h.inputView.findViewById(R.id.setting_viewpager)).getChildAt(0)).getChildAt(1));
        // The settings button inside the setting panel closes it, so the letters are back for the
        // next word.
        h.click(h.inputView.findViewById(R.id.setting_top_panel).findViewById(R.id.settings_btn));
        h.type("hel ");
        // With auto-correction off, "hel" followed by a space is kept as typed.
        assertEquals("help xq the hel ", h.text());
    }
}
