/*
 * Marker that stores one int value fixed at construction.
 */
package com.ek.emojikeyboard.event;

/**
 * A simple value keeping Marker implementation.
 */
public class ValueMarker implements Marker {
    final int value;

    public ValueMarker(int value) {
        this.value = value;
    }
}
