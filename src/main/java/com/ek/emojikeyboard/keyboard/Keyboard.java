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

    public boolean containsKey(Key key) {
        return keys.contains(key);
    }

    /**
     * Loads a layout of res/xml (Keyboard > Row > Key, see keyboard_qwerty.xml) at the given size.
     * Shifted, its letters are capitals: their labels and their codes.
     */
    public static Keyboard load(Context context, int xmlId, int width, int height, boolean shifted) {
        List<List<int[]>> rows = new ArrayList<>();
        List<List<String>> labels = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    rows.add(new ArrayList<int[]>());
                    labels.add(new ArrayList<String>());
                    rows.get(rows.size() - 1).add(new int[] {parser.getAttributeIntValue(null, "indent", 0)});
                } else if ("Key".equals(parser.getName())) {
                    String label = parser.getAttributeValue(null, "label");
                    int code = parser.getAttributeIntValue(null, "code", label == null ? 0 : label.codePointAt(0));
                    if (shifted && Character.isLetter(code)) {
                        code = Character.toUpperCase(code);
                        label = label.toUpperCase(Locale.getDefault());
                    }
                    rows.get(rows.size() - 1).add(new int[] {code, parser.getAttributeIntValue(null, "width", 10),
                            parser.getAttributeBooleanValue(null, "function", false) ? 1 : 0});
                    labels.get(labels.size() - 1).add(label);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Bad keyboard layout", e);
        } finally {
            parser.close();
        }

        Keyboard keyboard = new Keyboard();
        keyboard.width = width;
        keyboard.height = height;
        keyboard.totalHeight = height;
        keyboard.horizontalGap = Math.max(2, width / 100);
        keyboard.topPadding = keyboard.horizontalGap;
        int rowPitch = (height - keyboard.topPadding) / Math.max(1, rows.size());
        keyboard.verticalGap = rowPitch / 8;
        for (int r = 0; r < rows.size(); r++) {
            List<int[]> row = rows.get(r);
            int left = row.get(0)[0] * width / 100;
            int y = keyboard.topPadding + r * rowPitch + keyboard.verticalGap / 2;
            for (int k = 1; k < row.size(); k++) {
                int[] key = row.get(k);
                int pitch = key[1] * width / 100;
                keyboard.keys.add(new Key(key[0], labels.get(r).get(k - 1), null,
                        left + keyboard.horizontalGap / 2, y, pitch - keyboard.horizontalGap,
                        rowPitch - keyboard.verticalGap, key[2] == 1));
                left += pitch;
            }
        }
        return keyboard;
    }
}
