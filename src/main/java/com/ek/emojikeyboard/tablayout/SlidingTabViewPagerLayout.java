package com.ek.emojikeyboard.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.ek.emojikeyboard.giphy.PalettesTopMenuItemClickCallback;

/**
 * A horizontally scrolling strip of title tabs over a palette's ViewPager.
 */
public class SlidingTabViewPagerLayout extends HorizontalScrollView {
    private PalettesTopMenuItemClickCallback menuItemClickCallback;
    private ViewPager viewPager;
    private String[] titles;

    public SlidingTabViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGIfMenuItemClickCallback(PalettesTopMenuItemClickCallback callback) {
        this.menuItemClickCallback = callback;
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        this.titles = titles;
    }
}
