package com.ek.emojikeyboard.theme;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

/**
 * In-memory cache of decoded theme images, keyed by the image name's hashCode. Dropped when the
 * theme manager clears its cache.
 */
public class BitmapCache {
    private final SparseArray<CacheEntry> entries = new SparseArray<>();

    public static class CacheEntry {
        public Bitmap bitmap;
        public Rect padding;

        public CacheEntry(Bitmap bitmap, Rect padding) {
            this.bitmap = bitmap;
            this.padding = padding;
        }
    }

    public synchronized CacheEntry get(int key) {
        return entries.get(key);
    }

    public synchronized void put(int key, Bitmap bitmap, Rect padding) {
        entries.put(key, new CacheEntry(bitmap, padding));
    }

    public synchronized void clear() {
        entries.clear();
    }
}
