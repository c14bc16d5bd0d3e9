package com.ek.emojikeyboard.input;

/**
 * The typed input that suggestions are computed for.
 * SKELETON: [keyboard] gives it its members.
 */
public class InputData {
}
