/*
 * Tests search mode in the palettes. searchFrom opens them with key code -11, turns to a page and
 * taps its search button; after that, taps on the letters fill the search field and not the
 * editor. search types a query and enter, then polls the main looper while other threads deliver
 * results. GIF results come from the server TestServer starts, so their URLs carry its base URL.
 */
package com.ek.emojikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ek.emojikeyboard.giphy.GifPalettesView;
import com.ek.emojikeyboard.keyboard.emoji.EmojiPalettesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The emoji and GIF searches typed into the top panel from the palettes' search buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** Opens the palettes, turns to the page of that class (emoji 0, GIF 1) and taps its search button. */
    private static ImeHarness searchFrom(int position, Class<? extends View> pageClass) {
        ImeHarness h = ImeHarness.start();
        h.tapKey(-11);
        ViewPager pager = (ViewPager) h.inputView.findViewById(R.id.palettes_view_pager);
        // false turns the pager without a smooth scroll, so the page is current at once; layout
        // then lets the pager lay out its pages.
        pager.setCurrentItem(position, false);
        h.layout();
        // Pages are matched by class among the pager's children, since child order need not follow
        // page position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pageClass.isInstance(pager.getChildAt(i))) {
                h.click(pager.getChildAt(i).findViewById(R.id.search_img));
                return h;
            }
        }
        throw new AssertionError("no page " + pageClass);
    }

    private static View find(ImeHarness h, int id) {
        return h.inputView.findViewById(id);
    }

    private static EditText field(ImeHarness h) {
        return (EditText) find(h, R.id.search_et);
    }

    /** Types the query and enter, then runs the main looper until the search is done (at most 10 s). */
    private static void search(ImeHarness h, String query, BooleanSupplier done) throws InterruptedException {
        h.type(query);
        h.tapKey('\n');
        // Up to 200 rounds of 50 ms, about 10 s. The real sleeps give other threads time while the
        // main looper is drained each round. The loop stops early once done holds; after the limit
        // it carries on and the assertions decide.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Lays out again so the result lists have child views to read.
        h.layout();
    }

    private static void searchEmoji(ImeHarness h, String query) throws InterruptedException {
        TextView tip = (TextView) find(h, R.id.no_result_tip);
        // Done once the tip is hidden or shows anything but the loading text.
        search(h, query, () -> tip.getVisibility() == View.GONE || !tip.getText().toString().equals("Loading..."));
    }

    private static RecyclerView searchGifs(ImeHarness h, String query) throws InterruptedException {
        RecyclerView results = (RecyclerView) find(h, R.id.gif_search_result);
        // Done once the adapter's private message field no longer holds the searching text.
        search(h, query, () -> !"Searching...".equals(ReflectionHelpers.getField(results.getAdapter(), "message")));
        return results;
    }

    @Test
    public void emojiSearchListsMatchingEmojiAndATapCommitsOne() throws Exception {
        ImeHarness h = searchFrom(0, EmojiPalettesView.class);
        assertTrue(field(h).isShown());
        assertEquals(h.ime.getString(R.string.search_emoji_hint), field(h).getHint().toString());
        searchEmoji(h, "cat");
        assertEquals("cat", field(h).getText().toString());
        // Keys typed in search mode go to the field, so the editor stays empty.
        assertEquals("", h.text());
        assertTrue(LatinIME.isShowEmojiSearchResultView);
        assertFalse(h.keyboardView().isShown());
        RecyclerView results = (RecyclerView) find(h, R.id.emoji_search_result);
        // The list holds one row per name findEmojiNames returns for the same query.
        assertEquals(ImeApplication.getInstance().findEmojiNames("cat").size(), results.getAdapter().getItemCount());
        View first = results.getChildAt(0);
        assertEquals("cat", ((TextView) first.findViewById(R.id.emoji_describe)).getText().toString());
        h.click(first.findViewById(R.id.emoji));
        // A tap on the first result commits its emoji to the editor, not the search field.
        assertEquals("\uD83D\uDC31", h.text());

        // Back: the button row and the letters again, the query gone.
        h.click(find(h, R.id.back_btn));
        assertTrue(find(h, R.id.settings_btn).isShown());
        assertTrue(h.keyboardView().isShown());
        assertEquals(View.GONE, find(h, R.id.emoji_layout).getVisibility());
        assertFalse(LatinIME.isShowEmojiSearchResultView);
        assertEquals("", field(h).getText().toString());
        // After back, typing reaches the editor again, after the committed emoji.
        h.type("a");
        assertEquals("\uD83D\uDC31a", h.text());
    }

    /** An unknown query finds nothing; an empty one runs no search; clear and a tap on the field start over. */
    @Test
    public void emojiSearchUnknownAndEmptyQueriesClearAndTheField() throws Exception {
        ImeHarness h = searchFrom(0, EmojiPalettesView.class);
        searchEmoji(h, "qqq");
        assertEquals(h.ime.getString(R.string.no_results_found), ((TextView) find(h, R.id.no_result_tip)).getText().toString());

        h.click(find(h, R.id.clear_btn));
        assertEquals("", field(h).getText().toString());
        assertTrue(h.keyboardView().isShown());
        assertTrue(field(h).isShown());
        // Enter on an empty field runs no search: the letters stay and the emoji result layout
        // stays gone.
        h.tapKey('\n');
        assertTrue(h.keyboardView().isShown());
        assertEquals(View.GONE, find(h, R.id.emoji_layout).getVisibility());

        searchEmoji(h, "dog");
        // With results on screen, a tap on the field clears the query and brings back the letters.
        h.click(field(h));
        assertEquals("", field(h).getText().toString());
        assertTrue(h.keyboardView().isShown());
        // With no results on screen a tap on the field keeps the query.
        h.type("do");
        h.click(field(h));
        assertEquals("do", field(h).getText().toString());
        h.tapKey(-5);
        assertEquals("d", field(h).getText().toString());
        // With the cursor at the start there is nothing before it to delete, so the text stays
        // "d".
        field(h).setSelection(0);
        h.tapKey(-5);
        assertEquals("d", field(h).getText().toString());
    }

    @Test
    public void gifSearchShowsTheStandInsGifsAndATapCommitsTheLink() throws Exception {
        // start returns the same server on every call; it is called here for its base URL.
        StubServer server = TestServer.start();
        ImeHarness h = searchFrom(1, GifPalettesView.class);
        assertEquals(h.ime.getString(R.string.search_gif_hint), field(h).getHint().toString());
        RecyclerView results = searchGifs(h, "cat");
        assertTrue(results.isShown());
        assertFalse(h.keyboardView().isShown());
        // Child 0 is the header row, so 3 items are the header and two GIFs, and child 1 is the
        // first GIF.
        assertEquals("Results for \u201ccat\u201d", ((TextView) results.getChildAt(0)).getText().toString());
        assertEquals(3, results.getAdapter().getItemCount());
        h.click(results.getChildAt(1));
        assertEquals(server.getBaseUrl() + "/giphy/media/cat_nap.gif", h.text());

        // Clear: the letters for a new query, still in the search.
        h.click(find(h, R.id.clear_btn));
        assertFalse(results.isShown());
        assertTrue(h.keyboardView().isShown());
        results = searchGifs(h, "qqq");
        assertEquals("Results for \u201cqqq\u201d", ((TextView) results.getChildAt(0)).getText().toString());
        // Only the header row: the query matched no GIF.
        assertEquals(1, results.getAdapter().getItemCount());

        h.click(find(h, R.id.back_btn));
        assertFalse(results.isShown());
        assertTrue(find(h, R.id.settings_btn).isShown());
        assertTrue(h.keyboardView().isShown());
    }
}
