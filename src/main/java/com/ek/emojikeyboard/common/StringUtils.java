/*
 * Static string helpers; the private constructor prevents instances.
 */
package com.ek.emojikeyboard.common;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The string of one code point: one char, or a surrogate pair above U+FFFF.
     */
    public static String newSingleCodePointString(int codePoint) {
        // Character.toChars throws IllegalArgumentException for an invalid code point.
        return new String(Character.toChars(codePoint));
    }
}
