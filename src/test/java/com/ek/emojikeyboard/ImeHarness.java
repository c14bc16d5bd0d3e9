/*
 * Drives LatinIME inside Robolectric as a test fixture. start resets process-wide statics, wires
 * one focused editor to the service and shows the keyboard. Every action then ends in idle, so
 * assertions see the state after queued work has run. The inputView field is refreshed only by
 * layout, which show and screenshot call. After anything that rebuilds the view, a test must call
 * layout or restart before it uses keyboardView or key.
 */
package com.ek.emojikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ek.emojikeyboard.keyboard.Key;
import com.ek.emojikeyboard.keyboard.MainKeyboardView;
import com.ek.emojikeyboard.settings.SettingsActivity;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * The keyboard joined as Android joins it: ImeApplication (from the manifest), this keyboard
 * listed among the system's input methods, an activity with a focused EditText, and LatinIME
 * created by Robolectric (onCreate), given its input view (onCreateInputView), started on the
 * EditText's EditorInfo and InputConnection (onStartInput) and its window shown
 * (onStartInputView). Fresco's native loader is put in test mode first.
 *
 * <pre>
 * ImeHarness h = ImeHarness.start();
 * h.type("Hi there");   // taps the keys; h.text() is then "Hi there"
 * </pre>
 */
public final class ImeHarness {
    /**
     * The shift key's code on the letters; type taps it before a letter whose case is not on the
     * keys.
     */
    private static final int CODE_SHIFT = -1;

    public final LatinIME ime;
    public final EditText editor;
    /** The input view LatinIME shows now (it builds a new one after a theme or font change). */
    public InputView inputView;

    private ImeHarness(LatinIME ime, EditText editor) {
        this.ime = ime;
        this.editor = editor;
    }

    /**
     * Resets and registrations come before buildService, so the service is created against cleared
     * statics and a registered input method.
     */
    public static ImeHarness start() {
        // The stand-in server, before any code reads the settings that point at it.
        TestServer.start();
        // Robolectric has no native libraries for Fresco (the GIF page) to load.
        SoLoader.setInTestMode();
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the singletons that outlive a test in Robolectric's class loader start anew.
        ThemeManager.getInstance().reset();
        ThemeManager.setReloadPending(false);
        // Cleared by reflection so the next use creates a new instance rather than reusing one
        // from an earlier test.
        ReflectionHelpers.setStaticField(VibrationManager.class, "instance", null);
        ImeApplication.setFontChanged(false);
        ImeApplication.setThemeChanged(false);
        EmojiManager.init(app);
        // The same entry is given as both installed and enabled, so a lookup of either list finds
        // this keyboard.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(),
                app.getString(R.string.english_ime_name), SettingsActivity.class.getName());
        InputMethodManager manager = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        shadowOf(manager).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(manager).setEnabledInputMethodInfoList(Collections.singletonList(info));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editor = new EditText(activity);
        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        activity.setContentView(editor);
        editor.requestFocus();

        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        // The system gives the keyboard's window a token.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, new Binder()));
        ImeHarness harness = new ImeHarness(ime, editor);
        // The input view has to exist before show, because its layout step reads mInputView.
        ime.setInputView(ime.onCreateInputView());
        harness.show();
        return harness;
    }

    /** Starts input on the editor and shows the keyboard, as the system does when it is opened. */
    private void show() {
        // A new EditorInfo each time, filled by the editor from its current input type and IME
        // options, so restart picks up changes made to them.
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        // Called by reflection with restarting false, so input starts as on a newly focused field;
        // showWindow then shows the input view.
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        layout();
    }

    /**
     * Hides the keyboard (onFinishInputView) and shows it again on a new EditorInfo of the editor
     * (onStartInput, onStartInputView), as when the user opens it next.
     */
    public void restart() {
        ime.hideWindow();
        show();
    }

    /**
     * Measures and lays out the input view as its window does (the screen's width, at most its
     * height) and runs what that posts.
     */
    public void layout() {
        // Read on every call because LatinIME may have replaced its view; keyboardView and key
        // depend on this field.
        inputView = ReflectionHelpers.getField(ime, "mInputView");
        DisplayMetrics screen = ime.getResources().getDisplayMetrics();
        // Width is forced to the screen and height is capped by it: on a 720-pixel-wide screen the
        // view is exactly 720 wide and as tall as it asks for, up to the screen height.
        inputView.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
        idle();
    }

    public MainKeyboardView keyboardView() {
        return (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
    }

    /** The key of the letters shown now with that code, or null. */
    public Key key(int code) {
        // A linear scan of the layout shown now, so a code from the other case gives null: while
        // the letters are small, key('Q') is null.
        for (Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    /** Taps the key with that code: a down and an up at its centre on MainKeyboardView. */
    public void tapKey(int code) {
        Key key = key(code);
        if (key == null) {
            throw new IllegalArgumentException("No key with code " + code);
        }
        MainKeyboardView view = keyboardView();
        // Key coordinates start inside the view's padding, so the padding is added. With
        // paddingLeft 4, key x 0 and width 72, the tap lands at x 40.
        float x = view.getPaddingLeft() + key.getX() + key.getWidth() / 2f;
        float y = view.getPaddingTop() + key.getY() + key.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        // Both events share the down time; the up is stamped 50 ms later, which reads as a short
        // tap rather than a long press.
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs what the tap queued, so the editor and views are settled before the caller looks.
        idle();
    }

    /** Taps the keys of the text: shift first where the letter's case is not the one shown. */
    public void type(String text) {
        // Steps by code point, so a surrogate pair counts as one key code.
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            // A letter with no key is assumed to be in the other case, and shift is tapped once. A
            // non-letter with no key makes tapKey throw IllegalArgumentException.
            if (key(c) == null && Character.isLetter(c)) {
                tapKey(CODE_SHIFT);
            }
            tapKey(c);
        }
    }

    /** The editor's text. */
    public String text() {
        return editor.getText().toString();
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs what is due: the suggestion worker's requests, then what the main looper holds. */
    public void idle() {
        // Only a live thread named SuggestionThread is drained. This happens before the main
        // looper, so main-thread work queued while it runs is picked up in the same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("SuggestionThread") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the input view into a PNG (the test class needs @GraphicsMode(NATIVE)). */
    public void screenshot(File png) throws IOException {
        // Lays out first, so the bitmap takes the view's current size; a zero width or height
        // would make createBitmap throw.
        layout();
        Bitmap bitmap = Bitmap.createBitmap(inputView.getWidth(), inputView.getHeight(), Bitmap.Config.ARGB_8888);
        inputView.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored. If the directory is still missing, FileOutputStream
        // throws IOException.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
