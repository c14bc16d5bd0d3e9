package com.ek.emojikeyboard.giphy.net.giphy;

/**
 * One GIF of a Giphy response's data list.
 */
public class GiphyImage {

    public String getUrl() {
        return null;
    }

    public String getHttpUrl() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight(int width) {
        return 0;
    }
}
