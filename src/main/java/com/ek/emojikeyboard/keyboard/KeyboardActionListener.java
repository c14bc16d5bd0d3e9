/*
 * Receives key events from MainKeyboardView, which calls onCodeInput and then onReleaseKey for
 * each tap.
 */
package com.ek.emojikeyboard.keyboard;

/**
 * Receives the keyboard's key events.
 */
public interface KeyboardActionListener {
    /** A key was pressed; x and y are -1 when not known. */
    void onCodeInput(int code, int x, int y, boolean isKeyRepeat);

    void onReleaseKey(int code, boolean withSliding);
}
