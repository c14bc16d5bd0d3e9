/*
 * A plain data holder for one emoji art entry: both fields start null and are read and written
 * only through the getters and setters, which check nothing.
 */
package com.ek.emojikeyboard.model;

/**
 * One piece of emoji art: a title and the message that is committed when tapped.
 */
public class EmojiArtPost {
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
