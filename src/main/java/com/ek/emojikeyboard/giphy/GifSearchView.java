/*
 * Shows GIF search results in a two-column grid that is forced to the keyboard's height. The
 * GifPalettesView made here serves only for its adapter logic: each search builds a fresh
 * GifPagerAdapter from it and wraps that in a SearchAdapter that reports taps back to it. The
 * search then attaches that adapter and starts the search. setLatinIme passes the input method on
 * to that page.
 */
package com.ek.emojikeyboard.giphy;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.utils.DisplayUtils;

/**
 * The results of a GIF search typed in the top panel, in the keyboard's place: the GIFs a Giphy
 * search finds, two a row, as the GIF page shows a category; a tap commits the share text with the
 * GIF's link. The GIF page's code loads them and commits the tapped one.
 */
public class GifSearchView extends RecyclerView {
    /**
     * Never added to the view tree; it only supplies the GifPagerAdapter and the input method that
     * search results use.
     */
    private final GifPalettesView gifPage;

    public GifSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 2));
        gifPage = new GifPalettesView(context);
    }

    public void setLatinIme(LatinIME latinIme) {
        gifPage.setLatinIme(latinIme);
    }

    /** As tall as the keyboard it stands for. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(
                DisplayUtils.getKeyboardHeight(getResources(), null), MeasureSpec.EXACTLY));
    }

    public void search(String term) {
        GifPalettesView.GifPagerAdapter gifs = gifPage.new GifPagerAdapter(0);
        SearchAdapter adapter = new SearchAdapter(gifs, getContext());
        // The adapter is attached first, so its span lookup is installed before the search is
        // started.
        setAdapter(adapter);
        gifs.onSearchTermEntered(adapter, term);
    }
}
