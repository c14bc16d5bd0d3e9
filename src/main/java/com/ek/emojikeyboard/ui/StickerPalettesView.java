package com.ek.emojikeyboard.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

/**
 * The sticker page of the palettes.
 */
public class StickerPalettesView extends LinearLayout implements Initializer, PalettesHost {

    public StickerPalettesView(Context context) {
        super(context);
    }

    @Override
    public void checkInit(Context context) {
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyboardState, KeyLabelNames keyboardStyle, int minHeight) {
    }

    @Override
    public void stopPalettes() {
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
    }
}
