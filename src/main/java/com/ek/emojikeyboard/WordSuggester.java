/*
 * Loads the bundled word list once, in the constructor, into an ordered list and a lowercase
 * lookup set. It then answers whether a word is known, which correctsBeforeSpace and
 * autoCorrectIndex use, and which words complete a typed prefix, which getSuggestedWords returns.
 * Completion is a linear scan in list order, so the most common matches come first.
 */
package com.ek.emojikeyboard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Computes the candidate words from the bundled word list (R.raw.words: one word a line, the most
 * common first).
 */
public class WordSuggester {
    private final ArrayList<String> words = new ArrayList<>();
    private final HashSet<String> known = new HashSet<>();

    /** Receives the words computed for a request. */
    public interface Callback {
        void onSuggestedWords(SuggestedWords words);
    }

    public WordSuggester(Context context) {
        // An IOException is printed, and the lists keep the words read before it. With none read,
        // contains is always false and suggest returns only the typed word.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.words), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String word = line.trim().toLowerCase(Locale.ROOT);
                    // Words are trimmed and lowercased, and blank lines are skipped. A repeat such
                    // as "The" after "the" keeps only the first position.
                    if (word.length() > 0 && known.add(word)) {
                        words.add(word);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Whether the word, in any case, is in the list. */
    public boolean contains(String word) {
        return known.contains(word.toLowerCase(Locale.ROOT));
    }

    /**
     * The typed word first, then the list's other words that start with it, in the list's order;
     * a typed capital gives capitalised candidates. Empty for an empty word.
     */
    public SuggestedWords suggest(String typed) {
        ArrayList<SuggestedWords.SuggestedWordInfo> result = new ArrayList<>();
        if (typed.length() > 0) {
            result.add(new SuggestedWords.SuggestedWordInfo(typed));
            String prefix = typed.toLowerCase(Locale.ROOT);
            boolean capital = Character.isUpperCase(typed.charAt(0));
            for (String word : words) {
                // The typed word itself is skipped because it is already entry 0. With "Hel", the
                // prefix is "hel" and "hello" comes back as "Hello".
                if (word.startsWith(prefix) && !word.equals(prefix)) {
                    result.add(new SuggestedWords.SuggestedWordInfo(capital
                            ? word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1) : word));
                }
            }
        }
        return new SuggestedWords(result);
    }
}
