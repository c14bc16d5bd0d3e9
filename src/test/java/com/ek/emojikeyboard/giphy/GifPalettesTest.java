/*
 * Drives the keyboard's GIF palette end to end against a local StubServer. Each test starts the
 * IME harness and taps the key with code -11 to open the palettes. It then finds the visible
 * category grid on the GIF page and pumps the main looper until a response or a toast arrives. The
 * success test checks the header row and the result count, and that tapping a result commits its
 * media URL. The failure test sets the GIF URL property to a path on the server before the
 * keyboard starts, because the URL must be in place before anything in that sandbox reads it.
 */
package com.ek.emojikeyboard.giphy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The GIF page, which the palettes open on, against the stand-in server. Constants reads the
 * server's URL once per Robolectric sandbox, so the failure test asks for a sandbox of its own (an
 * instrumented package that does not exist) in which it sets another URL first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifPalettesTest {

    /** Opens the palettes and returns the grid of the GIF page's first category. */
    private static RecyclerView openFirstGifCategory(ImeHarness h) {
        // The tap alone does not position the pages. The layout call that follows gives the pager
        // children real left edges, so shown() can compare them with the scroll offset.
        h.tapKey(-11);
        h.layout();
        GifPalettesView gifs = (GifPalettesView) shown((ViewPager) h.inputView.findViewById(R.id.palettes_view_pager));
        return (RecyclerView) shown((ViewPager) gifs.findViewById(R.id.view_pager));
    }

    /**
     * A ViewPager keeps off-screen neighbour pages as children too, so the page on screen is the
     * child whose left edge equals the pager's scrollX. For example, with 720-px pages at scrollX
     * 0 it is the child at left 0. The method throws when no child matches, as happens before
     * layout.
     */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Runs the main looper until Volley has delivered (at most 10 s). */
    private static void awaitDelivery(ImeHarness h, RecyclerView grid) throws InterruptedException {
        // The loop stops as soon as the grid holds more than its single message row or any toast
        // has been shown. At most 200 rounds of 50 ms bound the wait at 10 s. Idling the main
        // looper each round lets Volley's callbacks, which are delivered there, run.
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() < 2 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A layout after delivery turns the adapter's new items into child views, so getChildAt
        // can reach them.
        h.layout();
    }

    private static String message(RecyclerView grid) {
        // Child 0 is always a text row: the results header on success, or the initial message
        // otherwise.
        return ((TextView) grid.getChildAt(0)).getText().toString();
    }

    @Test
    public void gifPageShowsSearchResultsAndTapCommitsLink() throws Exception {
        ImeHarness h = ImeHarness.start();
        StubServer server = TestServer.start();
        RecyclerView grid = openFirstGifCategory(h);
        awaitDelivery(h, grid);

        assertEquals("Results for \u201cHappy\u201d", message(grid));
        // The header row counts as an adapter item, so three items mean two GIF results.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Child 1 is the first result; tapping it commits its link as text into the editor.
        h.click(grid.getChildAt(1));
        assertEquals(server.getBaseUrl() + "/giphy/media/happy_dance.gif", h.text());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.gif.failure")
    public void failedGifRequestShowsToast() throws Exception {
        StubServer server = TestServer.start();
        String url = System.getProperty("ek.giphy.url");
        // The property is set before ImeHarness.start so the URL that gets read is this one, a
        // path the test expects to fail.
        System.setProperty("ek.giphy.url", server.getBaseUrl() + "/no-such-api/");
        try {
            ImeHarness h = ImeHarness.start();
            RecyclerView grid = openFirstGifCategory(h);
            awaitDelivery(h, grid);

            assertEquals(h.ime.getString(R.string.gif_failed_toast), ShadowToast.getTextOfLatestToast());
            // On failure the grid keeps its initial message row and never gets a results header.
            assertEquals("Searching...", message(grid));
        } finally {
            System.setProperty("ek.giphy.url", url);
        }
    }
}
