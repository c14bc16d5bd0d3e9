package com.ek.emojikeyboard.keyboard;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout: its keys, sizes and drawing parameters.
 * SKELETON: members as their callers use them; [keyboard] gives them their behaviour.
 */
public class Keyboard {
    /** Height of the whole keyboard, top padding included. */
    public int totalHeight;
    public int topPadding;
    /** The keyboard's own drawing parameters; they override the view's. */
    public KeyVisualAttributes paramsSource;
    public int width;
    public int height;
    /** The key icons by icon id. */
    public SparseArray<Drawable> iconSet = new SparseArray<>();

    private final List<Key> keys = new ArrayList<>();

    public List<Key> getKeys() {
        return keys;
    }

    public boolean containsKey(Key key) {
        return keys.contains(key);
    }
}
