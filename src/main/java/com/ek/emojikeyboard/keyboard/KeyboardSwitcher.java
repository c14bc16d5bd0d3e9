package com.ek.emojikeyboard.keyboard;

import com.ek.emojikeyboard.LatinIME;

/**
 * Switches between the letters, the setting panel and the palettes.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class KeyboardSwitcher {
    private final LatinIME latinIme;
    private final PanelSwitcher panelSwitcher = new PanelSwitcher();
    private final KeyboardState keyboardState = new KeyboardState();

    public KeyboardSwitcher(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public PanelSwitcher getPanelSwitcher() {
        return panelSwitcher;
    }

    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    public class PanelSwitcher {
        public void showSettingsPanel() {
        }

        public void showAlphabetKeyboard(int autoCapsState, int recapitalizeState) {
        }
    }

    public class KeyboardState {
        public void update(int autoCapsState, int recapitalizeState) {
        }
    }
}
