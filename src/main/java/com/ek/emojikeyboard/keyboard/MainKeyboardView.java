package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view of the letters: KeyboardView plus touch handling and key popups.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class MainKeyboardView extends KeyboardView {

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether a popup panel of more keys is open. */
    public boolean isShowingPopupPanel() {
        return false;
    }
}
