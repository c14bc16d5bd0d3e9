/*
 * Computes palette sizes once from the resources and applies them to views' existing layout
 * params. The views must therefore already have layout params, as they do once inflated in a
 * parent.
 */
package com.ek.emojikeyboard.keyboard.emoji;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.utils.DisplayUtils;

/**
 * Geometry of the palettes: the pager, the category tab host and the height the palettes give up
 * to the tab strip. The palettes are as tall as the keyboard and its suggestion strip; the
 * category tabs take a fifth of the keyboard height and the pager the rest.
 */
public class EmojiDimensions {
    private final int paletteHeight;
    private final int tabHostHeight;

    public EmojiDimensions(Resources res) {
        final int keyboardHeight = DisplayUtils.getKeyboardHeight(res, null);
        paletteHeight = keyboardHeight + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // Example: a keyboard 500 high with a 40-pixel suggestion strip gives palettes 540 high,
        // tabs 100 and a pager 440; the fraction is truncated to whole pixels.
        tabHostHeight = (int) (keyboardHeight * 0.2);
    }

    public void setPagerProperties(ViewPager pager) {
        final ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The pager gets what the tabs leave of the full palette height.
        layoutParams.height = paletteHeight - tabHostHeight;
        pager.setLayoutParams(layoutParams);
    }

    public void setTabHostProperties(TabHost tabHost) {
        final ViewGroup.LayoutParams layoutParams = tabHost.getLayoutParams();
        layoutParams.height = tabHostHeight;
        tabHost.setLayoutParams(layoutParams);
    }

    /** The category tabs' height, which the pages give up. */
    public int getHeightOffset() {
        return tabHostHeight;
    }
}
