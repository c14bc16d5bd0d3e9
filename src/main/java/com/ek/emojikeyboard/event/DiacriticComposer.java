/*
 * Composes a buffered diacritic with the letter that follows it into one character or a combining
 * sequence. process keeps user-typed code points in the buffer and marks those events discarded so
 * later steps skip them. A space or a repeat of the last buffered code flushes the buffer as a
 * chain of events, delete trims it, and a code point that was not user-typed triggers composition.
 * Composition first checks a precomposed table keyed by diacritic and letter; otherwise it maps
 * spacing marks to combining forms and lets NFC normalization merge them. getText exposes the
 * pending buffer for display until it is flushed.
 */
package com.ek.emojikeyboard.event;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ek.emojikeyboard.LatinIME;

import java.text.Normalizer;
import java.util.ArrayList;

import javax.annotation.Nonnull;

public class DiacriticComposer implements ComposeStep {
    /**
     * Holds code points typed but not yet emitted; getText reads it directly, and it is cleared
     * whenever a chain of events is produced.
     */
    final StringBuilder buffer = new StringBuilder();

    private static class DiacriticTables {
        // Tables to map between spacing forms of diacritics and codes used in composing text.
        final static SparseIntArray spacingForms = new SparseIntArray();
        final static SparseIntArray combiningForms = new SparseIntArray();

        /**
         * Records both directions at once: spacingForms is keyed by the combining code and
         * combiningForms by the spacing code.
         */
        private static void addSpacingPair(int composing, int spacing) {
            spacingForms.append(composing, spacing);
            combiningForms.append(spacing, composing);
        }

        static {
            addSpacingPair(0x0300, 0x02CB); // Grave accent
            addSpacingPair(0x0301, 0x00B4); // Acute accent
            addSpacingPair(0x0302, 0x02C6); // Circumflex
            addSpacingPair(0x0303, 0x02DC); // Tilde
            addSpacingPair(0x0304, 0x00AF); // Macron
            addSpacingPair(0x0306, 0x02D8); // Breve
            addSpacingPair(0x0307, 0x02D9); // Dot above
            addSpacingPair(0x0308, 0x00A8); // Umlaut
            addSpacingPair(0x0309, 0x02C0); // Hook above
            addSpacingPair(0x030A, 0x02DA); // Ring above
            addSpacingPair(0x030B, 0x02DD); // Hungarian umlaut
            addSpacingPair(0x030C, 0x02C7); // Caron
            addSpacingPair(0x030D, 0x02C8); // Vertical line
            addSpacingPair(0x0312, 0x02BB); // Apostrophe
            addSpacingPair(0x0313, 0x1FBD); // Comma above
            addSpacingPair(0x0314, 0x02BD); // Reverses comma above
            addSpacingPair(0x0315, 0x02BC); // Comma above to the right
            addSpacingPair(0x031B, 0x0027); // Horn
            addSpacingPair(0x0323, 0x002E); // Dot bellow
            addSpacingPair(0x0327, 0x00B8); // Cedille
            addSpacingPair(0x0328, 0x02DB); // ogonek
            addSpacingPair(0x0329, 0x02CC); // Line below
            addSpacingPair(0x0331, 0x02CD); // Macron below
            addSpacingPair(0x0335, 0x002D); // Short stroke overlay
        }

        static {
            // These add only the combining-to-spacing direction, so each of these spacing forms
            // keeps its single reverse mapping from the first block.
            spacingForms.append(0x0340, 0x02CB); // Grave accent
            spacingForms.append(0x0341, 0x00B4); // Acute accent
            spacingForms.append(0x0343, 0x1FBD); // Comma above
        }

        static {
            combiningForms.append(0x0060, 0x0300); // Grave accent
            combiningForms.append(0x005E, 0x0302); // Circumflex accent
            combiningForms.append(0x007E, 0x0303); // Tilde
        }

        private final static SparseIntArray compositions = new SparseIntArray();

        private static void addComposition(int diacritic, int letter, int composed) {
            // The diacritic goes in the high 16 bits and the letter in the low 16, so each pair
            // gets its own key as long as the letter fits in 16 bits.
            compositions.put(diacritic << 16 | letter, composed);
        }

        public static char getComposition(int diacritic, int letter) {
            // Returns 0 when there is no entry, which process treats as having no precomposed
            // form; for example, ('-', 'd') yields the d with stroke listed below.
            return (char) compositions.get(diacritic << 16 | letter, 0);
        }

        static {
            // Precomposed diacritic/letter sequences

            // Letters with diacritics
            addComposition('-', 'D', 0x0110); //D with stroke
            addComposition('-', 'G', 0x01E4); //G with stroke
            addComposition('-', 'H', 0x0126); //H with stroke
            addComposition('-', 'I', 0x0197); //I with stroke
            addComposition('-', 'L', 0x0141); //L with stroke
            addComposition('-', 'O', 0x00D8); //O with stroke
            addComposition('-', 'T', 0x0166); //T with stroke
            addComposition('-', 'd', 0x0111); //d with stroke
            addComposition('-', 'g', 0x01E5); //g with stroke
            addComposition('-', 'h', 0x0127); //h with stroke
            addComposition('-', 'i', 0x0268); //i with stroke
            addComposition('-', 'l', 0x0142); //l with stroke
            addComposition('-', 'o', 0x00F8); //o with stroke
            addComposition('-', 't', 0x0167); //t with stroke
        }
    }

    /**
     * Turns the code points of {@code buffer} into a chain of events, each carrying the key code
     * of {@code event}.
     *
     * @param buffer where to fetch the codes.
     * @param event  whose key code the chained events get.
     * @return the first event of the chain, or {@code event} if {@code buffer} is empty.
     */
    @Nonnull
    private static ComposingEvent composeBuffer(@Nonnull CharSequence buffer, @Nonnull ComposingEvent event) {
        final int length = buffer.length();
        if (length > 0) {
            ComposingEvent next = null;
            // Walks backwards so each new event points at the one built before it. For "ab" it
            // builds b first, then a linked to b, and returns a, which gives the chain in reading
            // order while stepping over surrogate pairs as one code point.
            for (int p = length; p > 0; ) {
                final int c = Character.codePointBefore(buffer, p);
                next = ComposingEvent.createChainedEvent(c, event.keyCode, next, false);
                p -= Character.charCount(c);
            }
            event = next;
        }
        return event;
    }

    /**
     * Attempts to merge the new event with the current state, and returns a discarded
     * event if this succeeds, or the original or composed event otherwise.
     *
     * @param previousEvents is not used.
     * @param event          is the new event, unprocessed.
     * @return {@code event} or a modified replacement.
     */
    @Nonnull
    @Override
    public ComposingEvent process(ArrayList<ComposingEvent> previousEvents, ComposingEvent event) {
        // An empty buffer means nothing is pending: a user-typed code point starts a new buffer,
        // and any other event passes through unchanged.
        if (TextUtils.isEmpty(buffer)) {
            // Nothing uncommitted, so nothing to do
            if (event.isUserTyped()) {
                // Starting text to decompose. The event needs to be discarded for further processing.
                buffer.appendCodePoint(event.codePoint);
                event = ComposingEvent.copyAsDiscarded(event);
            }
            // else should be considered a commit
        } else if (Character.isWhitespace(event.codePoint)
                || event.codePoint == buffer.codePointBefore(buffer.length())) {
            // Space or duplicate combiner --> Push everything composed and commit
            event = composeBuffer(buffer.toString(), event);
            // The returned chain holds only the buffered code points, each with the event's key
            // code; the space or repeated code itself is not in it, and the buffer is emptied only
            // after toString has copied it.
            buffer.setLength(0);
        } else if (event.isUnspecified()) {
            // An event with code point -1 changes the buffer only when it is a delete; otherwise
            // it is returned untouched and the buffer stays pending.
            if (LatinIME.CODE_DELETE == event.keyCode) {
                // Remove the current codepoint and re-compose
                final int i = buffer.length()
                        - Character.charCount(buffer.codePointBefore(buffer.length()));
                // Cuts one whole code point, using charCount so a surrogate pair goes together;
                // the earlier branches guarantee the buffer is non-empty here.
                buffer.setLength(i);
                event = ComposingEvent.copyAsDiscarded(event);
            }
            // else should be committed
        } else if (event.isUserTyped()) {
            // new code to decompose, discard it and continue.
            buffer.appendCodePoint(event.codePoint);
            // Further user-typed input keeps accumulating, so several codes can be stacked before
            // a composing event arrives.
            event = ComposingEvent.copyAsDiscarded(event);
        } else {
            // Very likely a combining diacritic here. Convert all buffered codes to combining
            // forms if applicable.
            final StringBuilder recode = new StringBuilder();
            // The incoming code point is the base and sits first; each buffered code then either
            // replaces it with a precomposed character or is appended after it.
            recode.appendCodePoint(event.codePoint);
            for (int i = 0; i < buffer.length(); ) {
                final int c = buffer.codePointAt(i);
                // Test for a priori composition and/or add the combining form.
                final char comp = DiacriticTables.getComposition(c, event.codePoint);
                if (comp != 0) {
                    // Only the first char is overwritten, so a precomposed hit replaces the base;
                    // for '-' followed by 'd', the base becomes the d with stroke.
                    recode.setCharAt(0, comp);
                } else {
                    // insert combining diacritic before base character
                    final int c2 = DiacriticTables.combiningForms.get(c);
                    // A buffered code with no combining form is appended unchanged.
                    recode.appendCodePoint(c2 != 0 ? c2 : c);
                }
                i += Character.isSupplementaryCodePoint(c) ? 2 : 1;
            }
            // And try to compose everything as much as possible
            event = composeBuffer(Normalizer.normalize(recode, Normalizer.Form.NFC), event);
            // NFC has already merged the base and combining marks wherever Unicode has a
            // precomposed form; the result is flushed as a chain and the buffer is emptied.
            buffer.setLength(0);
        }

        return event;
    }

    /**
     * Clears the state of this step for recycling in a new session.
     */
    @Override
    public void reset() {
        buffer.setLength(0);
    }

    /**
     * @return the buffered input for display while composing.
     */
    @Override
    public CharSequence getText() {
        return buffer;
    }
}
