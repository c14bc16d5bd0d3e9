/*
 * Lets the user drag a handle to resize the keyboard area and stores the result as a height ratio
 * in shared preferences. heightRatio is shared state: the touch listener changes it within a
 * bounded range, onMeasure turns it into the view's height, and -1 stands for the default full
 * height. Ending a drag or restoring the default writes the ratio and asks the attached LatinIME
 * to reload the keyboard. Either button then hides the view through LatinIME.
 */
package com.ek.emojikeyboard.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.InputView;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.utils.DisplayUtils;

public class HeightAdjustView extends FrameLayout{
    private ImageView adjustHandle;
    private TextView finishButton;
    private TextView restoreButton;
    private LinearLayout buttonLayout;
    private int stripHeight;
    /**
     * Default full height in pixels: keyboard height plus vertical padding plus the suggestion
     * strip.
     */
    private int totalHeight;
    /**
     * Multiplier applied to totalHeight; -1 means totalHeight is used unchanged.
     */
    private float heightRatio;
    /**
     * Largest drag above or below the default height, as a fraction of totalHeight.
     */
    private final float adjustRatio = 0.25f;
    private LatinIME latinIME;
    private InputView inputView;
    private SharedPreferences preferences;
    private int screenHeight;

    public HeightAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripHeight = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        totalHeight = DisplayUtils.getKeyboardHeight(getResources()) + getPaddingTop() + getPaddingBottom() + stripHeight;
        heightRatio = PreferenceHelper.readKeyboardHeightRatio(PreferenceManager.getDefaultSharedPreferences(getContext()));
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adjustHandle = (ImageView) findViewById(R.id.adjust_height_view);
        finishButton = (TextView) findViewById(R.id.finish);
        restoreButton = (TextView) findViewById(R.id.restore_default);
        buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);

        adjustHandle.setOnTouchListener(touchListener);
        finishButton.setOnClickListener(clickListener);
        restoreButton.setOnClickListener(clickListener);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Example with screenHeight 1920, totalHeight 800 and stripHeight 100: rawY
                    // 1220 gives realHeight 1120 and a ratio of (1920 - 1120) / 800 = 1.0.
                    float entireHeight = event.getRawY();
                    float realHeight = entireHeight - stripHeight;
                    if (isWithinAdjustRange(entireHeight)) {
                        heightRatio = (screenHeight - realHeight) / (totalHeight);
                        requestLayout();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A ratio of -1 is the restored default and is not written again here; any
                    // other ratio is saved and the keyboard reloaded so it takes the new size.
                    if (heightRatio != -1) {
                        PreferenceHelper.writeKeyboardHeightRatio(preferences, heightRatio);
                        if (latinIME != null) {
                            latinIME.loadKeyboard();
                        }
                    }

                    // Night mode calls into inputView, so setInputView must have been called
                    // before a drag ends while night_on is set.
                    boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("night_on", false);
                    if(isNightMode) {
                        inputView.showSpacer();
                    }
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the rest of the gesture's move events coming to this
            // listener.
            return true;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the restore button resets: it stores -1, remeasures to totalHeight and reloads
            // the keyboard. The finish button just hides the view.
            if (v != finishButton && v == restoreButton) {
                heightRatio = -1;
                PreferenceHelper.writeKeyboardHeightRatio(preferences, heightRatio);
                requestLayout();
                if (latinIME != null) {
                    latinIME.loadKeyboard();
                }
                boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("night_on", false);
                if(isNightMode) {
                    inputView.showSpacer();
                }
            }
            if (latinIME != null) {
                latinIME.hideHeightAdjustView();
            }
        }
    };

    /**
     * Limits the drag to totalHeight plus or minus 25%. Example with screenHeight 1920,
     * totalHeight 800 and stripHeight 100: offset is 200, so rawY must lie strictly between 1020
     * and 1420, which keeps the ratio strictly between 0.75 and 1.25.
     */
    private boolean isWithinAdjustRange(float height) {
        int offset = (int) (totalHeight * adjustRatio);
        int maxHeight = screenHeight - totalHeight + offset + stripHeight;
        int minHeight = screenHeight - totalHeight - offset + stripHeight;
        return height < maxHeight && height > minHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call is kept, but setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = DisplayUtils.getKeyboardWidth(getContext().getResources()) + getPaddingLeft() + getPaddingRight();

        int height;
        if (heightRatio != -1) {
            height = (int) (heightRatio * totalHeight);
        } else {
            height = totalHeight;
        }
        // The button area fills the space below the strip; ratio 0.75 with totalHeight 800 gives a
        // height of 600 and a minimum of 500.
        buttonLayout.setMinimumHeight(height - stripHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * With no IME attached, the ratio is still saved, but no reload or hide is requested.
     */
    public void setLatinIME(LatinIME ime) {
        this.latinIME = ime;
    }
    
    public void  setInputView(InputView inputView) {
        this.inputView = inputView;
    }
}
