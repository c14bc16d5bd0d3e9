package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The keyboard view of the letters: KeyboardView plus touch handling. A tap sends the code of the
 * key it went down on when it goes up.
 */
public class MainKeyboardView extends KeyboardView {
    private KeyboardActionListener listener;
    private Key pressedKey;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    /** Whether a popup panel of more keys is open; keys have no more keys, so never. */
    public boolean isShowingPopupPanel() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX() - getPaddingLeft();
        int y = (int) (event.getY() + getVerticalCorrection()) - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = findKey(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (pressedKey != null && listener != null) {
                    int code = pressedKey.getCode();
                    listener.onCodeInput(code, x, y, false);
                    listener.onReleaseKey(code, false);
                }
                pressedKey = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** The key whose area, half of the gaps around it included, holds the point, or null. */
    private Key findKey(int x, int y) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return null;
        }
        int dx = keyboard.horizontalGap / 2 + 1;
        int dy = keyboard.verticalGap / 2 + 1;
        for (Key key : keyboard.getKeys()) {
            if (x >= key.getX() - dx && x < key.getX() + key.getWidth() + dx
                    && y >= key.getY() - dy && y < key.getY() + key.getHeight() + dy) {
                return key;
            }
        }
        return null;
    }
}
