/*
 * Robolectric tests open the palettes by tapping key -11 on a fresh harness, then move the outer
 * ViewPager with category tabs or a synthetic swipe. They tap cells in each page's RecyclerView
 * and compare what the harness recorded as committed text. The fields are set anew in openPalettes
 * before every test. Every move ends in settle, which runs main-looper time and draws the tree, so
 * that a smooth scroll has finished before shown picks the page whose left edge equals the pager's
 * scroll. Native graphics mode lets settle draw into a real bitmap.
 */
package com.ek.emojikeyboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.ImeHarness;
import com.ek.emojikeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The palettes as the emoji key opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PalettesTest {
    private ImeHarness h;
    private View palettes;
    private ViewPager pager;
    private TabHost tabs;

    /**
     * The layout gives the pager and its pages their sizes, which shown and drag depend on.
     */
    @Before
    public void openPalettes() {
        h = ImeHarness.start();
        h.tapKey(-11);
        h.layout();
        palettes = h.inputView.findViewById(R.id.palettes_view);
        pager = (ViewPager) palettes.findViewById(R.id.palettes_view_pager);
        tabs = (TabHost) palettes.findViewById(R.id.category_tab_host);
    }

    /**
     * Selects a category tab as a tap does (Robolectric's TabHost keeps no tab views to tap); tab
     * positions are page positions plus one.
     */
    private void tapTab(int tab) {
        // For example, tapTab(3) selects page 2.
        tabs.setCurrentTab(tab);
        settle();
    }

    /** Lets the pagers' smooth scrolls end: time passes and the frames that drive them are drawn. */
    private void settle() {
        // Posted scroll steps run as main-looper time passes, but ViewPager advances a smooth
        // scroll in computeScroll, which runs while the tree is drawn, so frames are drawn as
        // well. The layouts before and after the draws place the pages where the scroll left them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        h.layout();
        Canvas canvas = new Canvas(Bitmap.createBitmap(h.inputView.getWidth(), h.inputView.getHeight(), Bitmap.Config.ARGB_8888));
        h.inputView.draw(canvas);
        h.inputView.draw(canvas);
        h.layout();
    }

    /** Shows the page through its category tab. */
    private ViewGroup showPage(int page) {
        tapTab(page + 1);
        return shown(pager);
    }

    /** The page a pager shows now: the child laid out where it has scrolled to. */
    private static ViewGroup shown(ViewPager pager) {
        // ViewPager keeps its children in no page order, so each child's left edge is compared
        // instead. For a 1080-wide pager, for example, page 2 sits at left 2160 and is returned
        // once scrollX is 2160.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        // Reached when no child lines up, as happens when a scroll has not ended.
        throw new AssertionError("no page shown");
    }

    private static RecyclerView grid(View page, int id) {
        return (RecyclerView) page.findViewById(id);
    }

    /**
     * One gesture with a single downTime, at half the view's height: a down at fromX, five moves
     * 20 ms apart, and an up at 120 ms. Dragging a 1000-wide pager from 0.9 to 0.1 puts the moves
     * at 740, 580, 420, 260 and 100, so 800 px pass in 100 ms.
     */
    private void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 5; step++) {
            float x = fromX + (toX - fromX) * step / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
    }

    /** The emoji key opens the GIF page with its tab; tabs and swipes switch pages; return brings the letters. */
    @Test
    public void emojiKeyOpensPalettesTabsAndSwipesSwitchReturnShowsLetters() {
        assertTrue(palettes.isShown());
        assertFalse(h.keyboardView().isShown());
        // Opening lands on page 1, and with tabs one ahead of pages the current tab is 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, tabs.getCurrentTab());

        tapTab(3);
        assertEquals(2, pager.getCurrentItem());
        // A right-to-left swipe moves one page forward, and the tab follows from 3 to 4.
        drag(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(4, tabs.getCurrentTab());

        // Tab 0 has no page: selecting it hides the palettes and shows the letters, and the
        // current tab afterwards is still 4, not 0.
        tapTab(0);
        assertFalse(palettes.isShown());
        assertTrue(h.keyboardView().isShown());
        assertEquals(4, tabs.getCurrentTab());

        // Started before its layout is inflated, a palettes view only keeps what it is given.
        new PalettesView(h.ime, null).startPalettes(null, null, null, null, 0);
    }

    /** The emoji page shows the seeded emoji; a tap commits one; search hands over to the letters. */
    @Test
    public void emojiPageCommitsTappedEmojiAndSearchShowsLetters() throws Exception {
        ViewGroup page = showPage(0);
        RecyclerView grid = grid(page, R.id.emoji_grid);
        // The emoji grid holds exactly the names the application has.
        assertEquals(ImeApplication.getInstance().getEmojiNames().size(), grid.getAdapter().getItemCount());
        // The first cell commits the first emoji, as one code point made of a surrogate pair.
        h.click(grid.getChildAt(0));
        assertEquals("\uD83D\uDE97", h.text());

        h.click(page.findViewById(R.id.search_img));
        assertFalse(palettes.isShown());
        assertTrue(h.keyboardView().isShown());
    }

    /** A tap on a sticker commits its text. */
    @Test
    public void stickerPageCommitsTappedSticker() throws Exception {
        // Page 2 is the sticker grid, and cell 1 commits entry 1 of R.array.sticker_items.
        RecyclerView grid = grid(showPage(2), R.id.recycler_view);
        h.click(grid.getChildAt(1));
        assertEquals(h.ime.getResources().getStringArray(R.array.sticker_items)[1], h.text());
    }

    /** The strip's tab shows its emoticon category; a tap commits the emoticon. */
    @Test
    public void emoticonTabStripSwitchesCategoryAndTapCommits() throws Exception {
        ViewGroup page = showPage(3);
        // The first child of tab_view is the strip that holds one view per emoticon category;
        // clicking index 2 moves the inner pager to category 2.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_view)).getChildAt(0);
        h.click(strip.getChildAt(2));
        // The inner pager scrolls too, so it needs its own settle before shown can find the grid.
        settle();
        ViewPager inner = (ViewPager) page.findViewById(R.id.view_pager);
        assertEquals(2, inner.getCurrentItem());
        RecyclerView grid = (RecyclerView) shown(inner);
        h.click(grid.getChildAt(0).findViewById(R.id.emoticon_item));
        assertEquals("(T_T)", h.text());
    }

    /** Every art category reads its posts; a tapped message goes in without the XML's line breaks. */
    @Test
    public void emojiArtPagesReadEveryFileAndTapCommitsTrimmedMessage() throws Exception {
        ViewGroup page = showPage(4);
        // Opening the art page shows this notice as a toast.
        assertTrue(ShadowToast.showedToast("The Emoji Art may look different, depending on device."));
        ViewPager inner = (ViewPager) page.findViewById(R.id.view_pager);
        String[] names = h.ime.getResources().getStringArray(R.array.emoji_art_names);
        for (int i = 0; i < names.length; i++) {
            // Moving without smooth scroll jumps at once, so a layout is enough and settle is not
            // needed. The category name is the failure message when that category's adapter is
            // empty.
            inner.setCurrentItem(i, false);
            h.layout();
            assertTrue(names[i], ((RecyclerView) shown(inner)).getAdapter().getItemCount() > 0);
        }
        inner.setCurrentItem(0, false);
        h.layout();
        RecyclerView grid = (RecyclerView) shown(inner);
        View post = grid.getChildAt(0);
        assertEquals("Party Time", ((TextView) post.findViewById(R.id.emojiart_title)).getText().toString());
        h.click(post.findViewById(R.id.emojiart_message));
        // The message's lines are joined by single newlines, with none before the first line or
        // after the last.
        assertEquals("🎉🎉🎉\n🥳 PARTY 🥳\n🎉🎉🎉", h.text());
    }

}
