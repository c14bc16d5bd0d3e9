/*
 * ImeApplication implements this to build its emoji name index.
 */
package com.ek.emojikeyboard.db;

/**
 * Receives each emoji short name with its code ("0x" and hex digits) from EmojiSeeder.
 */
public interface EmojiCollector {
    void add(String name, String code);
}
