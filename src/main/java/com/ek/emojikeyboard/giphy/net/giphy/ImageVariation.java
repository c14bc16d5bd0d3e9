/*
 * Plain fields for one image rendition: width, height, size and two URL strings.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

class ImageVariation {
    int width;
    int height;
    int size;
    String url;
    String webp;
}
