package com.ek.emojikeyboard.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.ui.Initializer;
import com.ek.emojikeyboard.ui.PalettesHost;

/**
 * The emoji page of the palettes, the root of R.layout.emoji_palettes_view.
 */
public class EmojiPalettesView extends LinearLayout implements Initializer, PalettesHost {

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
