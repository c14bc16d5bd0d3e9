/*
 * Groups the insets listener type with a factory for it, and the class itself cannot be
 * instantiated. createOutlineProvider hands the view to OutlineHelper; the listener it returns
 * must be told each insets change for the view's clip to follow.
 */
package com.ek.emojikeyboard.outline;

import android.inputmethodservice.InputMethodService;
import android.view.View;

/**
 * Callbacks about the input method's insets.
 */
public final class InsetsCallbacks {
    /**
     * Private, so the class serves only as a namespace.
     */
    private InsetsCallbacks() {
    }

    /** Told the insets the input method computed. */
    public interface InsetsListener {
        void onInsetsChanged(InputMethodService.Insets insets);
    }

    /** Clips the view's outline below the visible top inset its listener is told. */
    public static InsetsListener createOutlineProvider(View view) {
        return OutlineHelper.createOutlineProvider(view);
    }
}
