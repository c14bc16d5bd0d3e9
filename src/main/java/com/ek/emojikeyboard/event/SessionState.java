/*
 * Bundles the settings, initial event, start time, position and length of one session, all fixed
 * at creation, with a count and flags that processing updates. The flags only ever move from false
 * to true and the count only grows, so none of them can be reset on an existing instance.
 */
package com.ek.emojikeyboard.event;

import com.ek.emojikeyboard.settings.SettingsValues;

/**
 * The state of a session: immutable values given at creation plus a few flags and a maximum
 * count updated during processing.
 */
public class SessionState {
    public final SettingsValues settings;
    public final ComposingEvent event;
    public final long startTime;
    public final int position;
    public final int length;

    /**
     * Starts at 0, so negative counts passed to setMaxCount never lower it.
     */
    private int maxCount = 0;
    private boolean committed = false;
    private boolean finished = false;
    private boolean cancelled = false;

    /**
     * Creates a new session state.
     *
     * @param settings contains settings.
     * @param event    is the initial input event.
     * @param startTime is the start time of the session.
     * @param position is the position in the input text where event started.
     * @param length   is the initial length of the sequence.
     */
    public SessionState(
            SettingsValues settings, ComposingEvent event, long startTime, int position, int length) {
        this.settings = settings;
        this.event = event;
        this.startTime = startTime;
        this.position = position;
        this.length = length;
    }

    /**
     * Keeps the largest count passed so far.
     */
    public void setMaxCount(int count) {
        // For example, calls with 3, 7 and then 5 leave 7.
        this.maxCount = Math.max(maxCount, count);
    }

    /**
     * @return the largest count passed to {@link #setMaxCount(int)}
     */
    public int getMaxCount() {
        return maxCount;
    }

    public void setCommitted() {
        this.committed = true;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setCancelled() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
