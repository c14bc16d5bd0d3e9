/*
 * Grid that never dispatches touches to itself or its items; returning false for the down event
 * leaves the whole gesture to its parent's own touch handling.
 */
package com.ek.emojikeyboard.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that only shows its items: it takes no touches, so they go to the view that holds it.
 */
public class DisableTouchEventGridview extends GridView {

    public DisableTouchEventGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
