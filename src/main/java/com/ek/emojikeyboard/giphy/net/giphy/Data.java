/*
 * Holds a list of GiphyImage entries, with no behavior of its own.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import java.util.List;

class Data {
    List<GiphyImage> images;
}
