/*
 * Gson fills the images map from a Giphy data item by field name. Each getter looks a rendition up
 * by name and returns null or 0 when the map or that rendition is missing.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import java.util.Map;

/**
 * One GIF of a Giphy response's data list. Its renditions are keyed by Giphy's names: the grid
 * shows "fixed_width", the link that is shared is the "original" GIF.
 */
public class GiphyImage {
    Map<String, ImageVariation> images;

    private ImageVariation rendition(String name) {
        return images == null ? null : images.get(name);
    }

    /** The animated GIF the grid shows. */
    public String getUrl() {
        ImageVariation variation = rendition("fixed_width");
        return variation == null ? null : variation.url;
    }

    /** The link of the original GIF, committed as text. */
    public String getHttpUrl() {
        ImageVariation variation = rendition("original");
        return variation == null ? null : variation.url;
    }

    public int getWidth() {
        ImageVariation variation = rendition("fixed_width");
        return variation == null ? 0 : variation.width;
    }

    /** The height that keeps the GIF's aspect ratio at the given width. */
    public int getHeight(int width) {
        ImageVariation variation = rendition("fixed_width");
        if (variation == null || variation.width == 0) {
            return 0;
        }
        // Scales by the rendition's own proportions with integer division: a 200 by 150 rendition
        // at width 100 gives 75. A zero width returns 0 above instead of dividing by zero.
        return width * variation.height / variation.width;
    }
}
