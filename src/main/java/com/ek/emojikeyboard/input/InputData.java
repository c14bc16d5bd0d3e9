/*
 * Holds the word before the cursor for which suggestions are computed.
 */
package com.ek.emojikeyboard.input;

/**
 * The typed input that suggestions are computed for: the word before the cursor.
 */
public class InputData {
    public final String word;

    public InputData(String word) {
        this.word = word;
    }
}
