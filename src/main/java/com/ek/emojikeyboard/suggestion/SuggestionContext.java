package com.ek.emojikeyboard.suggestion;

import com.ek.emojikeyboard.SuggestedWords;
import com.ek.emojikeyboard.input.InputData;

import java.util.ArrayList;

/**
 * What SuggestionThread works on: the composer that holds the input, and the words shown when a
 * request finds none.
 * SKELETON: [keyboard] gives it its behaviour.
 */
public class SuggestionContext {
    public final Composer composer = new Composer();
    public final SuggestedWords emptyWords =
            new SuggestedWords(new ArrayList<SuggestedWords.SuggestedWordInfo>());

    /** Holds the input the next request is computed for. */
    public static class Composer {
        private InputData input;

        public void setInput(InputData input) {
            this.input = input;
        }
    }
}
