package com.ek.emojikeyboard.theme;

/**
 * The theme's backgrounds: each a colour ("#...") or an image name. The cover is one background
 * for the whole input view.
 */
public class BackgroundTheme {
    private String cover;
    private String keyboard;
    private String topPanel;
    private String moreKeysKeyboard;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getWholeBackground() {
        return cover;
    }

    public void setKeyboard(String keyboard) {
        this.keyboard = keyboard;
    }

    public String getKeyboardBackground() {
        return keyboard;
    }

    public void setTopPanel(String topPanel) {
        this.topPanel = topPanel;
    }

    public String getTopPanelBackground() {
        return topPanel;
    }

    public void setMoreKeysKeyboard(String moreKeysKeyboard) {
        this.moreKeysKeyboard = moreKeysKeyboard;
    }

    public void clear() {
        cover = null;
        keyboard = null;
        topPanel = null;
        moreKeysKeyboard = null;
    }
}
