package com.ek.emojikeyboard.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The strip of candidate words above the keyboard, with its panel of more words.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class SuggestionStripView extends RelativeLayout {

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowingMorePanel() {
        return false;
    }

    public void dismissMorePanel() {
    }
}
