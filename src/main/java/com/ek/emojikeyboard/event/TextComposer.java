/*
 * Holds committed composing text and feeds each event through a list of steps, which here holds
 * only a DiacriticComposer. processEvent runs the steps and returns the replacement event, which
 * the caller then applies with handleEvent to edit the committed text. After either call, the
 * display text is rebuilt from what the steps still hold, and getText joins the committed text
 * with that pending text.
 */
package com.ek.emojikeyboard.event;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ek.emojikeyboard.LatinIME;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Passes input events through a chain of composing steps and keeps the resulting text.
 */
public class TextComposer {
    // State
    private StringBuilder composingText;
    private SpannableStringBuilder displayText;

    private final ArrayList<ComposeStep> stages = new ArrayList<>();

    public TextComposer(String initialText) {
        stages.add(new DiacriticComposer());

        composingText = new StringBuilder(initialText);
        displayText = new SpannableStringBuilder();
    }

    /**
     * Resets the state of this instance, to be used before a new session.
     */
    public void reset() {
        composingText.setLength(0);
        displayText.clear();
        for (ComposeStep s : stages) s.reset();
    }

    private void rebuildText() {
        displayText.clear();
        // Steps are appended from last to first, so pending text of later steps comes before that
        // of earlier ones.
        for (int i = stages.size() - 1; i >= 0; i--) {
            displayText.append(stages.get(i).getText());
        }
    }

    /**
     * Passes {@code event} through the steps until one of them discards it.
     *
     * @param event is the new event, unprocessed.
     * @return a replacement that must be used instead of the argument event.
     */
    @Nonnull
    public ComposingEvent processEvent(ArrayList<ComposingEvent> previousEvents, @Nonnull ComposingEvent event) {
        // Steps receive a copy, so changes they make to the list never reach the caller's list.
        ArrayList<ComposingEvent> thisEvents = new ArrayList<>(previousEvents);
        for (ComposeStep step : stages) {
            event = step.process(thisEvents, event);
            // A discarded event stops the loop, so later steps never see it.
            if (event.isDiscarded()) break;
        }
        rebuildText();
        return event;
    }

    /**
     * Applies the event to the composing text: the delete key code removes the last code
     * point, any other event appends its text.
     *
     * @param event with the computed input info.
     */
    public void handleEvent(ComposingEvent event) {
        if (event != null) {
            // Delete removes the last whole code point of the committed text and does nothing when
            // it is empty; the steps' pending text is left as it is.
            if (LatinIME.CODE_DELETE == event.keyCode) {
                final int end = composingText.length();
                if (end > 0) {
                    final int c = composingText.codePointBefore(end);
                    composingText.delete(end - Character.charCount(c), end);
                }
            } else {
                final CharSequence text = event.getText();
                // Discarded events have empty text, so they add nothing here.
                if (!TextUtils.isEmpty(text)) {
                    composingText.append(text);
                }
            }
        }
        rebuildText();
    }

    public CharSequence getText() {
        return new SpannableStringBuilder(composingText).append(displayText);
    }
}
