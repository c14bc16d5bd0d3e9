package com.ek.emojikeyboard.event;

/**
 * Marker interface without members.
 */
public interface Marker {
}
