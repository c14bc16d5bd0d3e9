/*
 * Owns the one SuggestionThread of a LatinIME and forwards requests to it. suggest and
 * suggestAndCommit pass the input and end offset through unchanged, and quit stops the thread. The
 * thread is given this object, so it shares the composer and the empty result. Building a context
 * starts its thread at once, and quit is the only way this class stops it.
 */
package com.ek.emojikeyboard.suggestion;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.SuggestedWords;
import com.ek.emojikeyboard.input.InputData;

import java.util.ArrayList;

/**
 * What SuggestionThread works on: the composer that holds the input, and the words shown when a
 * request finds none. It starts the thread and passes LatinIME's requests to it.
 */
public class SuggestionContext {
    public final Composer composer = new Composer();
    /**
     * One shared empty result, reused for every request that finds nothing.
     */
    public final SuggestedWords emptyWords =
            new SuggestedWords(new ArrayList<SuggestedWords.SuggestedWordInfo>());
    private final SuggestionThread thread;

    public SuggestionContext(LatinIME latinIme) {
        thread = new SuggestionThread(latinIme, this);
    }

    /** Computes the candidates for the input; LatinIME.mHandler shows them. */
    public void suggest(InputData input, int endOffset) {
        thread.suggest(input, endOffset);
    }

    /** Computes the candidates for the input; LatinIME.mHandler shows and then commits them. */
    public void suggestAndCommit(InputData input, int endOffset) {
        thread.suggestAndCommit(input, endOffset);
    }

    public void quit() {
        thread.quitThread();
    }

    /** Holds the input the next request is computed for. */
    public static class Composer {
        /**
         * volatile, so an input written on one thread is seen by a read on another, such as the
         * suggestion thread.
         */
        private volatile InputData input;

        public void setInput(InputData input) {
            this.input = input;
        }

        public InputData getInput() {
            return input;
        }
    }
}
