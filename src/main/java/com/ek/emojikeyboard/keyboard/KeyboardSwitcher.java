/*
 * Owns the keyboard layouts and the visibility of the input view's panels. setInputView must come
 * first, then loadKeyboard, which builds a small and a capital layout and shows the one matching
 * the shift flag. PanelSwitcher moves between the letters, the setting panel and the palettes by
 * toggling views. KeyboardState keeps the shift flag and swaps the layout shown when it changes.
 * Both inner classes use the switcher's fields, so they act on whatever input view was last set.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.res.Resources;
import android.view.View;

import com.ek.emojikeyboard.InputView;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.font.FontManager;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;
import com.ek.emojikeyboard.theme.ThemeManager;
import com.ek.emojikeyboard.theme.ThemeSpec;
import com.ek.emojikeyboard.ui.PalettesView;
import com.ek.emojikeyboard.utils.DisplayUtils;

/**
 * Switches between the letters, the setting panel and the palettes, and between small and capital
 * letters.
 */
public class KeyboardSwitcher {
    private final LatinIME latinIme;
    private final PanelSwitcher panelSwitcher = new PanelSwitcher();
    private final KeyboardState keyboardState = new KeyboardState();

    private MainKeyboardView keyboardView;
    private InputView inputView;
    private Keyboard letters;
    private Keyboard capitals;

    public KeyboardSwitcher(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public PanelSwitcher getPanelSwitcher() {
        return panelSwitcher;
    }

    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    /** Takes the parts of a new input view; loadKeyboard then shows the letters on it. */
    public void setInputView(InputView inputView) {
        this.inputView = inputView;
        keyboardView = (MainKeyboardView) inputView.findViewById(R.id.keyboard_view);
        // Key events from the letters go straight to the input method.
        keyboardView.setKeyboardActionListener(latinIme);
    }

    /** Builds the letters at the keyboard's current size with the current theme's colours and font. */
    public void loadKeyboard() {
        Resources res = latinIme.getResources();
        int width = DisplayUtils.getKeyboardWidth(res);
        int height = DisplayUtils.getKeyboardHeight(res, null);
        letters = Keyboard.load(latinIme, R.xml.keyboard_qwerty, width, height, false);
        capitals = Keyboard.load(latinIme, R.xml.keyboard_qwerty, width, height, true);
        // Both layouts share one attributes object, read from the theme at this moment.
        letters.paramsSource = capitals.paramsSource = themeAttributes();
        inputView.setKeyboardTopPadding(letters.topPadding);
        // Picks by the current shift flag, so a reload keeps capitals on when shifted.
        keyboardView.setKeyboard(keyboardState.shifted ? capitals : letters, false);
    }

    /** The theme's key colours (Key textColor, hintTextColor) and the configured font. */
    private KeyVisualAttributes themeAttributes() {
        KeyVisualAttributes attributes = new KeyVisualAttributes();
        ThemeSpec keyTheme = ThemeManager.getInstance().getKeyTheme();
        // With no key theme the colours are left as a new KeyVisualAttributes has them; the
        // typeface is set either way.
        if (keyTheme != null) {
            attributes.textColor = color(keyTheme.getTextColor());
            attributes.hintLabelColor = color(keyTheme.getHintTextColor());
        }
        attributes.typeface = FontManager.loadConfiguredTypeface(latinIme);
        return attributes;
    }

    private static Integer color(String value) {
        int color = ThemeManager.parseColor(value);
        // A parse result of -2 becomes null instead of a colour.
        return color == -2 ? null : color;
    }

    private View find(int id) {
        return inputView.findViewById(id);
    }

    /** The top slot holds the top panels, the key area the letters and the setting panel. */
    private void show(boolean settings, boolean palettes) {
        ((View) find(R.id.top_panel_view).getParent()).setVisibility(palettes ? View.GONE : View.VISIBLE);
        ((View) keyboardView.getParent()).setVisibility(palettes ? View.GONE : View.VISIBLE);
        // The palettes hide the parents of the top panel and the letters; settings hide those two
        // views and show the setting views; show(false, false) shows the top panel and letters
        // only.
        find(R.id.top_panel_view).setVisibility(settings ? View.GONE : View.VISIBLE);
        keyboardView.setVisibility(settings ? View.GONE : View.VISIBLE);
        find(R.id.setting_top_panel).setVisibility(settings ? View.VISIBLE : View.GONE);
        find(R.id.setting_grid_view).setVisibility(settings ? View.VISIBLE : View.GONE);
        find(R.id.palettes_view).setVisibility(palettes ? View.VISIBLE : View.GONE);
    }

    public class PanelSwitcher {
        public void showSettingsPanel() {
            show(true, false);
        }

        public void showAlphabetKeyboard(int autoCapsState, int recapitalizeState) {
            PalettesView palettesView = (PalettesView) find(R.id.palettes_view);
            // Palettes are stopped only when they were showing, so returning from the setting
            // panel skips stopPalettes.
            if (palettesView.getVisibility() == View.VISIBLE) {
                palettesView.stopPalettes();
            }
            show(false, false);
            keyboardState.update(autoCapsState, recapitalizeState);
        }

        /** The emoji key: the palettes in place of the top panel and the letters. */
        public void showPalettes() {
            show(false, true);
            ((PalettesView) find(R.id.palettes_view)).startPalettes(null, null,
                    keyboardView.getKeyVisualAttribute(), new KeyLabelNames(), letters.height);
        }
    }

    public class KeyboardState {
        private boolean shifted;

        /** Shifted while the editor asks for capitals here; a letter typed ends a manual shift. */
        public void update(int autoCapsState, int recapitalizeState) {
            // Any non-zero auto-caps state shifts, zero unshifts.
            setShifted(autoCapsState != 0);
        }

        public void onPressShift() {
            setShifted(!shifted);
        }

        private void setShifted(boolean shifted) {
            this.shifted = shifted;
            // Before the view or the layouts exist, only the flag is stored; loadKeyboard later
            // applies it.
            if (keyboardView != null && letters != null) {
                Keyboard keyboard = shifted ? capitals : letters;
                // Setting the same layout again is skipped.
                if (keyboardView.getKeyboard() != keyboard) {
                    keyboardView.setKeyboard(keyboard, false);
                }
            }
        }
    }
}
