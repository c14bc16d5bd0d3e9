/*
 * Parses a stored emoji code into its int code point.
 */
package com.ek.emojikeyboard.keyboard.internal;

/**
 * Emoji codes as the app stores them: a hex code point with a "0x" prefix, such as "0x1f600".
 */
public class EmojiCodes {

    public static int getCodePoint(String code) {
        // Surrounding whitespace is trimmed first. Integer.decode reads the 0x prefix as hex, so
        // "0x1f600" gives 128512; text it cannot parse throws NumberFormatException.
        return Integer.decode(code.trim());
    }
}
