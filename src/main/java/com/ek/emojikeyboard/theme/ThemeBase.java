/*
 * Abstract holder for a theme's two background values, normal and pressed, kept as plain strings;
 * clear() sets both to null and each subclass extends it to null its own fields as well.
 */
package com.ek.emojikeyboard.theme;

public abstract class ThemeBase {
    private String background;
    private String backgroundPressed;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackgroundPressed() {
        return backgroundPressed;
    }

    public void setBackgroundPressed(String backgroundPressed) {
        this.backgroundPressed = backgroundPressed;
    }

    public void clear() {
        setBackground(null);
        setBackgroundPressed(null);
    }
}
