/*
 * Wraps the service's current input connection so callers can commit text without checking for
 * one; with no editor bound, the text is dropped.
 */
package com.ek.emojikeyboard;

import android.view.inputmethod.InputConnection;

/**
 * Sends text to the editor the keyboard is bound to.
 */
public class InputLogic {
    private final LatinIME latinIme;

    public InputLogic(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection connection = latinIme.getCurrentInputConnection();
        if (connection != null) {
            connection.commitText(text, newCursorPosition);
        }
    }
}
