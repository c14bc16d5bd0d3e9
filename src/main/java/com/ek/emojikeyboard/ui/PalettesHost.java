package com.ek.emojikeyboard.ui;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

/**
 * A palette page that PalettesView adds to its pager and drives. PalettesView passes these calls
 * on to the page it shows.
 */
public interface PalettesHost {
    void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight);

    void stopPalettes();

    void setKeyboardActionListener(KeyboardActionListener keyboardActionListener);

    void setHardwareAcceleratedDrawingEnabled(boolean enabled);

    void setLatinIme(LatinIME latinIme);
}
