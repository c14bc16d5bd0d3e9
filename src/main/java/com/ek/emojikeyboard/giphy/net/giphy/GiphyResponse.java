/*
 * Parsed shape of a Giphy reply; getImages returns the data list unchanged.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import java.util.List;

public class GiphyResponse {
    Meta meta;
    Pagination pagination;
    List<GiphyImage> data;

    public List<GiphyImage> getImages() {
        return data;
    }
}
