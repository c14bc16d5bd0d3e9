package com.ek.emojikeyboard.ui;

import android.content.Context;

/**
 * A palette page that builds its views lazily, the first time its page becomes current.
 */
public interface Initializer {
    void checkInit(Context context);
}
