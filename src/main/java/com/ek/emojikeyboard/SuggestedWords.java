/*
 * Wraps a list of candidate words with read-only accessors and keeps the list it is given. Entry 0
 * holds the typed word, so LatinIME's grid and corrections read from index 1 onward.
 */
package com.ek.emojikeyboard;

import java.util.ArrayList;

/**
 * The candidate words for the current input; entry 0 is the typed word.
 */
public class SuggestedWords {
    private final ArrayList<SuggestedWordInfo> words;

    public SuggestedWords(ArrayList<SuggestedWordInfo> words) {
        this.words = words;
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    public int size() {
        return words.size();
    }

    public SuggestedWordInfo getInfo(int index) {
        return words.get(index);
    }

    /** One candidate. */
    public static class SuggestedWordInfo {
        public final String word;

        public SuggestedWordInfo(String word) {
            this.word = word;
        }
    }
}
