/*
 * Callback for the palette tab strip, given the tapped tab's position.
 */
package com.ek.emojikeyboard.giphy;

/**
 * Told by the tab strip of a palette which tab item was tapped.
 */
public interface PalettesTopMenuItemClickCallback {
    void onTopMenuItemClick(int position);
}
