package com.ek.emojikeyboard.util;

import android.os.Looper;

public final class LooperUtils {
    private LooperUtils() {
    }

    /**
     * Stops a worker looper once the messages already due are handled.
     */
    public static void quit(Looper looper) {
        if (looper != null) {
            looper.quitSafely();
        }
    }
}
