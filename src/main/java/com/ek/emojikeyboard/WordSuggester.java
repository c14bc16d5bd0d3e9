package com.ek.emojikeyboard;

/**
 * Computes the candidate words.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class WordSuggester {

    /** Receives the words computed for a request. */
    public interface Callback {
        void onSuggestedWords(SuggestedWords words);
    }
}
