/*
 * Callback for a tap on a GIF cell, given that cell's current GiphyImage.
 */
package com.ek.emojikeyboard.giphy.models;

import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;

/**
 * Told which GIF of a result grid was tapped.
 */
public interface RecyclerItemListener {
    void onImageTouched(GiphyImage image);
}
