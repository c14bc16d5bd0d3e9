/*
 * Shows an input-method reminder as a centred, dimmed overlay window added straight to the
 * WindowManager rather than as a regular dialog. The constructor builds the view once, filling the
 * title and summary templates with the English IME name. show() adds the view only when it is not
 * already up. Any touch on it, the Back key or the OK button calls dismiss(), which removes the
 * window and then calls release(). release() empties the view, tells ChooseImeIndicateService the
 * reminder is gone, and drops the view and context references.
 */
package com.ek.emojikeyboard.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.R;

public class ChooseImeIndicateDialog {

  private static final int verticalOffset = 25;
  private static final int horizontalOffset = 0;

  private Context context;
  private Resources resources;
  private WindowManager windowManager;
  private LinearLayout indicateView;
  private Button okButton;

  /**
   * Guards show() against adding the same view to the WindowManager twice; dismiss() clears it
   * again.
   */
  private boolean showing = false;

  // dismiss windows on touch
  private View.OnTouchListener dismissOnTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // Every action listed here dismisses, including ACTION_OUTSIDE, which is delivered because
      // the window sets FLAG_WATCH_OUTSIDE_TOUCH; returning true consumes the event.
      switch(event.getAction()) {
      case MotionEvent.ACTION_UP:
        dismiss();
        break;
      case MotionEvent.ACTION_OUTSIDE:
        dismiss();
        break;
      case MotionEvent.ACTION_DOWN:
        dismiss();
        break;
      case MotionEvent.ACTION_CANCEL:
        dismiss();
        break;
      case MotionEvent.ACTION_MOVE:
        dismiss();
        break;
      default:
        break;
      }
      return true;
    }
  };

  public ChooseImeIndicateDialog(Context context) {
    this.context = context;
    resources = this.context.getResources();
    windowManager = (WindowManager) this.context
        .getSystemService(Context.WINDOW_SERVICE);

    // Overriding dispatchKeyEvent lets the Back key close the overlay, since it is not an Activity
    // or Dialog with its own back handling.
    indicateView = new LinearLayout(this.context) {
      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
          dismiss();

        return false;
      }
    };
    indicateView.setOnTouchListener(dismissOnTouchListener);

    LayoutInflater inflater = LayoutInflater.from(this.context);
    // The layout is inflated into indicateView as its parent, so its children become the overlay's
    // content.
    inflater.inflate(R.layout.choose_ime_indicate, indicateView);
    TextView dialogTitle = (TextView) indicateView.findViewById(R.id.choose_ime_indicate_dialog_title);
    String englishImeName = this.context.getString(R.string.english_ime_name);
    // String.format puts englishImeName into the template's format specifier.
    dialogTitle.setText(String.format(this.context.getString(R.string.choose_ime_indicate_dialog_title), englishImeName));
    TextView dialogSummary = (TextView) indicateView.findViewById(R.id.choose_ime_indicate_dialog_summary);
    dialogSummary.setText(String.format(this.context.getString(R.string.choose_ime_indicate_dialog_summary), englishImeName));
    okButton = (Button) indicateView.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    });
  }

  /**
   * Synchronized together with dismiss(), so checking and changing showing and adding or removing
   * the view happen one at a time on this instance.
   */
  public synchronized void show() {
    if (!showing) {
      WindowManager.LayoutParams layoutParams;
      int width = context.getResources().getDimensionPixelOffset(R.dimen.choose_ime_indicate_width);
      int height = context.getResources().getDimensionPixelOffset(R.dimen.choose_ime_indicate_height);
      layoutParams = createLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, verticalOffset, horizontalOffset);

      windowManager.addView(indicateView, layoutParams);
      showing = true;
    }
  }

  public synchronized void dismiss() {
    // removeView throws if the view is not attached, for example when dismiss() runs a second
    // time; catching it lets showing be reset and release() still run.
    try {
      windowManager.removeView(indicateView);
    } catch (Exception e) {
      e.printStackTrace();
    }
    showing = false;
    release();
  }

  public WindowManager.LayoutParams createLayoutParams(int width, int height,
      int yOffset, int xOffset) {
    // NOT_FOCUSABLE leaves key focus with the windows below, NOT_TOUCH_MODAL lets outside touches
    // reach them, and DIM_BEHIND with dimAmount 0.5 half-darkens the screen behind the overlay.
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
        width,
        height,
        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        WindowManager.LayoutParams.FLAG_DIM_BEHIND
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.TRANSLUCENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.dimAmount = 0.5f;
    return layoutParams;
  }

  public void release() {
    if(indicateView != null) {
      indicateView.removeAllViews();
    }
    indicateView = null;
    if(context != null) {
      // Must run before context is set to null below, because the service callback is given this
      // context.
      ChooseImeIndicateService.onIndicateDismissed(context);
    }
    resources = null;
    context = null;
  }
}
