package com.ek.emojikeyboard.outline;

import android.inputmethodservice.InputMethodService;

/**
 * Callbacks about the input method's insets.
 */
public final class InsetsCallbacks {
    private InsetsCallbacks() {
    }

    /** Told the insets the input method computed. */
    public interface InsetsListener {
        void onInsetsChanged(InputMethodService.Insets insets);
    }
}
