/*
 * Holds a laid-out keyboard: load parses a layout XML into rows of KeySpec, then turns the percent
 * widths and indents into pixel keys that share the gaps. The public fields are read by the
 * drawing and touch code; paramsSource is set afterwards by the caller. The key list is created
 * once and filled by load.
 */
package com.ek.emojikeyboard.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A keyboard layout: its keys, sizes and drawing parameters.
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
    /** The gaps between keys; a key's touch area reaches half of each into them. */
    public int horizontalGap;
    public int verticalGap;

    private final List<Key> keys = new ArrayList<>();

    public List<Key> getKeys() {
        return keys;
    }

    /**
     * Key does not override equals, so this matches only the same instance.
     */
    public boolean containsKey(Key key) {
        return keys.contains(key);
    }

    /**
     * Loads a layout of res/xml (Keyboard > Row > Key, see keyboard_qwerty.xml) at the given size.
     * Shifted, its letters are capitals: their labels and their codes. The keys' icons go into
     * iconSet.
     */
    public static Keyboard load(Context context, int xmlId, int width, int height, boolean shifted) {
        Keyboard keyboard = new Keyboard();
        List<Integer> indents = new ArrayList<>();
        List<List<KeySpec>> rows = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    // Each Row opens a new list; every Key must follow a Row, as it is added to
                    // the last one.
                    indents.add(parser.getAttributeIntValue(null, "indent", 0));
                    rows.add(new ArrayList<KeySpec>());
                } else if ("Key".equals(parser.getName())) {
                    KeySpec key = new KeySpec();
                    key.label = parser.getAttributeValue(null, "label");
                    // Without a code attribute, the label's first code point is the code, or 0 for
                    // a key with neither.
                    key.code = parser.getAttributeIntValue(null, "code", key.label == null ? 0 : key.label.codePointAt(0));
                    if (shifted && Character.isLetter(key.code)) {
                        key.code = Character.toUpperCase(key.code);
                        // Both code and label become capitals, so a shifted keyboard sends capital
                        // letters; non-letter codes stay as they are.
                        key.label = key.label.toUpperCase(Locale.getDefault());
                    }
                    key.width = parser.getAttributeIntValue(null, "width", 10);
                    key.function = parser.getAttributeBooleanValue(null, "function", false);
                    key.iconId = parser.getAttributeResourceValue(null, "icon", 0);
                    key.bitmapResId = parser.getAttributeResourceValue(null, "bitmap", 0);
                    if (key.iconId != 0) {
                        // Icons are loaded once per id and kept by the keyboard, shared by every
                        // key that names it.
                        keyboard.iconSet.put(key.iconId, context.getResources().getDrawable(key.iconId));
                    }
                    rows.get(rows.size() - 1).add(key);
                }
            }
        } catch (XmlPullParserException e) {
            // Parse failures surface as an unchecked exception; finally closes the parser in every
            // case.
            throw new IllegalArgumentException("Bad keyboard layout", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad keyboard layout", e);
        } finally {
            parser.close();
        }

        keyboard.width = width;
        keyboard.height = height;
        keyboard.totalHeight = height;
        // Example at 1000 by 400 with four rows: gap 10, top padding 10, row pitch (400 - 10) / 4
        // = 97, vertical gap 12.
        keyboard.horizontalGap = Math.max(2, width / 100);
        keyboard.topPadding = keyboard.horizontalGap;
        // Dividing by at least 1 keeps a layout with no rows from dividing by zero.
        int rowPitch = (height - keyboard.topPadding) / Math.max(1, rows.size());
        keyboard.verticalGap = rowPitch / 8;
        for (int r = 0; r < rows.size(); r++) {
            int left = indents.get(r) * width / 100;
            int y = keyboard.topPadding + r * rowPitch + keyboard.verticalGap / 2;
            for (KeySpec key : rows.get(r)) {
                // A 10 percent key in that example spans 100 pixels: it starts 5 pixels in, is 90
                // wide and 85 high at y 16, and the next key starts at 105.
                int pitch = key.width * width / 100;
                keyboard.keys.add(new Key(key.code, key.label, null,
                        left + keyboard.horizontalGap / 2, y, pitch - keyboard.horizontalGap,
                        rowPitch - keyboard.verticalGap, key.function, key.iconId, key.bitmapResId));
                left += pitch;
            }
        }
        return keyboard;
    }

    /** One key's attributes as the layout gives them; width in percent of the keyboard width. */
    private static class KeySpec {
        int code;
        String label;
        int width;
        boolean function;
        int iconId;
        int bitmapResId;
    }
}
