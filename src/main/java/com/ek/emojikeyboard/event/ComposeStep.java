package com.ek.emojikeyboard.event;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * One step of composition.
 */
public interface ComposeStep {
    /**
     * Called for each input event until this step or one of the following steps has discarded it.
     *
     * @param previousEvents are the previous processed events.
     * @param event          is the new event, unprocessed.
     * @return an event that replaces the {@code event} argument: either {@code event} itself or a new instance.
     */
    @Nonnull
    ComposingEvent process(ArrayList<ComposingEvent> previousEvents, ComposingEvent event);

    /**
     * @return the text that this step is currently showing.
     */
    CharSequence getText();

    /**
     * Called to reset the state of this step.
     */
    void reset();
}
