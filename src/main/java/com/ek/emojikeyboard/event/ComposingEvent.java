/*
 * Describes one immutable input event for the composing steps: static factories fill the private
 * constructor with an event type, text, code point, key code, coordinates, an optional suggestion,
 * flag bits and an optional next event. The constructor requires a suggestion when the type is 5
 * and forbids one for every other type, so a bad pairing fails at creation. Steps never change an
 * event. To drop one, they build a copy with the discarded bit via copyAsDiscarded, and getText
 * then yields empty text so later consumers append nothing. Chained events link through nextEvent
 * to form a sequence of code points.
 */
package com.ek.emojikeyboard.event;

import com.ek.emojikeyboard.SuggestedWords;
import com.ek.emojikeyboard.common.StringUtils;

import javax.annotation.Nonnull;

/**
 * An input event passed through the composing steps. Event type 5 marks a picked suggestion,
 * the only type that carries a {@link SuggestedWords.SuggestedWordInfo}.
 */
public class ComposingEvent {

    /**
     * Chooses the branch in getText and the check in the constructor; the factories here produce
     * types 1, 5, 6 and 7, while getText accepts 0 to 7 and throws on anything else.
     */
    private final int eventType;
    public final CharSequence text;
    public final int codePoint;
    public final int keyCode;
    public final int x;
    public final int y;
    public final SuggestedWords.SuggestedWordInfo suggestion;
    /**
     * Bit set built from the constants below; copyAsDiscarded combines it with OR, so the
     * user-typed bit survives discarding.
     */
    private final int flags;
    public final ComposingEvent nextEvent;

    /**
     * @param flags        miscellaneous flags.
     * @param nextEvent    the next event of a chain of events, or null if unused.
     */
    private ComposingEvent(
            int eventType,
            CharSequence text,
            int codePoint,
            int keyCode,
            int x,
            int y,
            SuggestedWords.SuggestedWordInfo suggestion,
            int flags,
            ComposingEvent nextEvent) {
        this.eventType = eventType;
        this.text = text;
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
        this.suggestion = suggestion;
        this.flags = flags;
        this.nextEvent = nextEvent;
        if (5 == this.eventType) {
            if (null == this.suggestion) {
                throw new RuntimeException("Wrong event: SUGGESTION_PICKED event must have a "
                        + "non-null SuggestedWordInfo");
            }
        } else if (null != this.suggestion) {
            throw new RuntimeException("Wrong event: only SUGGESTION_PICKED events may have "
                    + "a non-null SuggestedWordInfo");
        }
    }

    @Nonnull
    public static ComposingEvent createKeyEvent(int codePoint, int keyCode,
                                                int x, int y, boolean userTyped) {
        return new ComposingEvent(1, null, codePoint, keyCode,
                x, y, null, userTyped ? IS_USER_TYPED : NO_FLAGS,
                null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createChainedEvent(int codePoint, int keyCode,
                                                    ComposingEvent next, boolean userTyped) {
        // Builds a type 1 event linked to next, so a sequence can be built back to front; the
        // coordinates are fixed at -4, unlike in the other factories.
        return new ComposingEvent(1, null, codePoint, keyCode,
                -4, -4, null,
                userTyped ? IS_USER_TYPED : NO_FLAGS, next);
    }

    @Nonnull
    public static ComposingEvent createCodePointEvent(int codePoint) {
        return new ComposingEvent(1, null, codePoint, 0,
                -1, -1, null,
                NO_FLAGS, null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createValuesEvent(int codePoint, int x, int y) {
        return new ComposingEvent(1, null, codePoint, 0, x,
                y, null, NO_FLAGS, null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createSuggestionPickedEvent(SuggestedWords.SuggestedWordInfo suggestionInfo) {
        // Carries the suggestion's word as text and leaves the code point at -1, so isUnspecified
        // is true for this event.
        return new ComposingEvent(5, suggestionInfo.word,
                -1, 0, -2,
                -2, suggestionInfo, NO_FLAGS, null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createTextEvent(CharSequence rawText, int keyCode) {
        return new ComposingEvent(6, rawText, -1,
                keyCode, -1, -1, null,
                NO_FLAGS, null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createSuggestionEvent(SuggestedWords.SuggestedWordInfo suggestionInfo) {
        // Unlike createSuggestionPickedEvent, the code point here is the first code point of the
        // word, so the word must be non-empty or codePointAt throws.
        final int codePoint = Character.codePointAt(suggestionInfo.word, 0);
        return new ComposingEvent(5, suggestionInfo.word, codePoint,
                0, -2,
                -2, suggestionInfo, NO_FLAGS,
                null /* nextEvent */);
    }

    @Nonnull
    public static ComposingEvent createTypeEvent(int x) {
        // The single int goes into x; the event carries no text, and getText returns empty for
        // type 7.
        return new ComposingEvent(7, null, -1, 0,
                x, -1, null, NO_FLAGS, null /* nextEvent */);
    }

    private static final int NO_FLAGS = 0;
    private static final int IS_USER_TYPED = 1;
    /**
     * Each flag is a distinct single bit, 1, 2 and 4, so they can be combined and tested
     * independently.
     */
    private static final int IS_AUTO_CORRECT = IS_USER_TYPED << 1;
    private static final int IS_DISCARDED_EVENT = IS_AUTO_CORRECT << 1;

    @Nonnull
    public static ComposingEvent copyAsDiscarded(ComposingEvent e) {
        // Copies every field and ORs in the discarded bit, so all other flags survive and a copy
        // of a copy stays discarded.
        return new ComposingEvent(e.eventType, e.text, e.codePoint, e.keyCode, e.x,
                e.y, e.suggestion, e.flags | IS_DISCARDED_EVENT, e.nextEvent);
    }

    /**
     * @return whether a codePoint is undefined or not.
     */
    public boolean isUnspecified() {
        return -1 == codePoint;
    }

    /**
     * @return whether the user-typed flag is set.
     */
    public boolean isUserTyped() {
        return (flags & IS_USER_TYPED) != 0;
    }

    /**
     * @return whether the auto-correct flag is set.
     */
    public boolean isAutoCorrected() {
        return (flags & IS_AUTO_CORRECT) != 0;
    }

    /**
     * @return whether this event should be discarded for processing further
     * computations.
     */
    public boolean isDiscarded() {
        return (flags & IS_DISCARDED_EVENT) != 0;
    }

    /**
     * @return whether this is a commit event (type 4).
     */
    public boolean isCommitEvent() {
        return 4 == eventType;
    }

    /**
     * @return whether this event is a picked suggestion.
     */
    public boolean isSuggestionPicked() {
        return 5 == eventType;
    }

    /**
     * @return the text of this event, empty for discarded events
     */
    public CharSequence getText() {
        // Checked before the type, so a discarded event of any type contributes nothing, even one
        // that holds text.
        if (isDiscarded()) {
            return "";
        }
        switch (eventType) {
            case 0:
            case 2:
            case 3:
            case 7:
                return "";
            case 1:
                // Type 1 text is rebuilt from the code point on each call rather than stored; for
                // example, code point 0x61 gives "a".
                return StringUtils.newSingleCodePointString(codePoint);
            case 4:
            case 5:
            case 6:
                return text;
            default:
                throw new RuntimeException("Unknown event type: " + eventType);
        }
    }
}
