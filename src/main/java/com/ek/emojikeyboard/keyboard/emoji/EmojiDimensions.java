package com.ek.emojikeyboard.keyboard.emoji;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

/**
 * Geometry of the palettes: the pager, the category tab host and the height the palettes give up
 * to the tab strip.
 */
public class EmojiDimensions {

    public EmojiDimensions(Resources res) {
    }

    public void setPagerProperties(ViewPager pager) {
    }

    public void setTabHostProperties(TabHost tabHost) {
    }

    public int getHeightOffset() {
        return 0;
    }
}
