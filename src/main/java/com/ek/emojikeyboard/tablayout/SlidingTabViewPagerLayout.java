package com.ek.emojikeyboard.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.giphy.PalettesTopMenuItemClickCallback;

/**
 * A horizontally scrolling strip of title tabs over a palette's ViewPager. A tap on a tab shows
 * its page and tells the callback; the selected tab follows the pager.
 */
public class SlidingTabViewPagerLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xff1e88e5;
    private static final int NORMAL_COLOR = 0xff616161;

    private PalettesTopMenuItemClickCallback menuItemClickCallback;
    private ViewPager viewPager;
    private final LinearLayout tabStrip;

    public SlidingTabViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuItemClickCallback(PalettesTopMenuItemClickCallback callback) {
        this.menuItemClickCallback = callback;
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabViewPagerLayout.this.viewPager.setCurrentItem(position);
                    if (menuItemClickCallback != null) {
                        menuItemClickCallback.onTopMenuItemClick(position);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added, not set, so the palette's own page listener stays.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        final View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
