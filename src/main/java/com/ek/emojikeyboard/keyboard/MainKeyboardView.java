/*
 * Turns touches on the letters into key codes and draws a key-label preview popup. onTouchEvent
 * maps each touch into keyboard coordinates and findKey picks the key on touch down. That same key
 * is sent to the listener on touch up, whatever the finger did in between. The preview is shown on
 * down and dismissed by a delayed runnable posted on up or cancel, which the next showKeyPreview
 * removes.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The keyboard view of the letters: KeyboardView plus touch handling. A tap sends the code of the
 * key it went down on when it goes up. With the popup setting on, the pressed key's label shows
 * above it until the dismiss delay after the key goes up.
 */
public class MainKeyboardView extends KeyboardView {
    private KeyboardActionListener listener;
    private Key pressedKey;
    /**
     * Created in field initializers, which run after KeyboardView's constructor, so getContext
     * already returns the context.
     */
    private final PopupWindow previewPopup = new PopupWindow(getContext());
    private final TextView previewText = new TextView(getContext());
    private boolean previewEnabled;
    private int previewDismissDelay;
    private final Runnable dismissPreview = new Runnable() {
        @Override
        public void run() {
            previewPopup.dismiss();
        }
    };

    {
        // The key's label in the theme's preview background; KeyboardView's constructor made it.
        previewText.setGravity(Gravity.CENTER);
        previewText.setBackgroundDrawable(getKeyPreviewBackground());
        previewText.setPressed(true);
        previewPopup.setContentView(previewText);
        previewPopup.setClippingEnabled(false);
        // Touches go to the keys under it.
        previewPopup.setTouchable(false);
    }

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    /** The popup setting and how long the popup stays after the key goes up, in milliseconds. */
    public void setKeyPreviewPopup(boolean enabled, int dismissDelay) {
        previewEnabled = enabled;
        previewDismissDelay = dismissDelay;
    }

    /** The key's label in the theme's key colours, in a popup of the key's size just above it. */
    private void showKeyPreview(Key key) {
        // Without this, a dismiss posted for the previous key could close the popup of this one.
        removeCallbacks(dismissPreview);
        Paint paint = createPaint(key);
        previewText.setText(key.getLabel());
        previewText.setTextColor(paint.getColor());
        previewText.setTypeface(paint.getTypeface());
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = location[0] + getPaddingLeft() + key.getX();
        // One key height above the key in window coordinates: a view at window y 800 with no
        // padding and a key at y 16, 85 high, puts the popup at y 731.
        int y = location[1] + getPaddingTop() + key.getY() - key.getHeight();
        // A showing popup is moved and resized instead of shown again.
        if (previewPopup.isShowing()) {
            previewPopup.update(x, y, key.getWidth(), key.getHeight());
        } else {
            previewPopup.setWidth(key.getWidth());
            previewPopup.setHeight(key.getHeight());
            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Whether a popup panel of more keys is open; keys have no more keys, so never. */
    public boolean isShowingPopupPanel() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX() - getPaddingLeft();
        // Coordinates are moved into keyboard space: padding removed and the view's vertical
        // correction added.
        int y = (int) (event.getY() + getVerticalCorrection()) - getPaddingTop();
        // Moves and extra pointers fall to default and are ignored, so only the first finger's
        // down and up count.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = findKey(x, y);
                if (previewEnabled && pressedKey != null && pressedKey.getLabel() != null) {
                    showKeyPreview(pressedKey);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedKey != null && listener != null) {
                    int code = pressedKey.getCode();
                    listener.onCodeInput(code, x, y, false);
                    listener.onReleaseKey(code, false);
                }
                pressedKey = null;
                // Posted even when no key was pressed; a delay of 0, the field's initial value,
                // dismisses on the next message loop pass.
                postDelayed(dismissPreview, previewDismissDelay);
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = null;
                postDelayed(dismissPreview, previewDismissDelay);
                break;
            default:
                break;
        }
        // Always consumed, so the view keeps receiving the gesture's later events.
        return true;
    }

    /** The key whose area, half of the gaps around it included, holds the point, or null. */
    private Key findKey(int x, int y) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return null;
        }
        // Reaches half a gap plus one pixel past the key: with gap 10 a key at x 5, 90 wide,
        // accepts x from -1 to 100. Its neighbour at 105 accepts from 99, so at 99 and 100 the
        // first key in list order wins.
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
