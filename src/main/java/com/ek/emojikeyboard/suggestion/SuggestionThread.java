/*
 * Moves word-suggestion work onto its own HandlerThread. suggest and suggestAndCommit set the
 * composer input on the caller's thread, then queue a MSG_SUGGEST message carrying a part-or-apply
 * type, the end offset and a callback. The background handler passes these to
 * keyboard.getSuggestedWords, and the callback hands the result to applyWords, which shows it and,
 * for an apply request, resumes and commits it. suspend, resume and dispatch share one lock around
 * the suspended flag, so requests made while suspended are dropped.
 */
package com.ek.emojikeyboard.suggestion;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.SuggestedWords;
import com.ek.emojikeyboard.WordSuggester;
import com.ek.emojikeyboard.input.InputData;
import com.ek.emojikeyboard.util.LooperUtils;

/**
 * This class dispatches the suggestions out all in one thread in processed order.
 */
class SuggestionThread implements Handler.Callback {
    /**
     * No-op instance whose handler, keyboard and suggestionContext are null. Each override here avoids
     * touching those fields.
     */
    public static final SuggestionThread EMPTY = new SuggestionThread() {
        @Override
        public void suggest(InputData input, int endOffset) {
        }

        @Override
        public void suggestAndCommit(InputData input, int endOffset) {
        }

        @Override
        public void suspend() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void requestWords(int type, int endOffset, WordSuggester.Callback callback) {
        }

        @Override
        public boolean handleMessage(Message message) {
            return true;
        }

        @Override
        public void clearPending() {
        }
    };

    /**
     * Only MSG_SUGGEST is used as a message code; MSG_SUGGEST_PART and MSG_SUGGEST_APPLY travel in
     * arg1 as the request type.
     */
    public final static int MSG_SUGGEST = 1;
    public final static int MSG_SUGGEST_PART = 2;
    public final static int MSG_SUGGEST_APPLY = 3;

    /**
     * All three fields are final and set once; they are null only through the no-argument
     * constructor that EMPTY uses.
     */
    final Handler handler;
    final LatinIME keyboard;
    final SuggestionContext suggestionContext;

    SuggestionThread() {
        handler = null;
        keyboard = null;
        suggestionContext = null;
    }

    public SuggestionThread(LatinIME keyboard, SuggestionContext suggestionContext) {
        // The thread must be started before getLooper, which waits for the looper only once the
        // thread is alive.
        HandlerThread thread = new HandlerThread(SuggestionThread.class.getSimpleName());
        thread.start();
        this.handler = new Handler(thread.getLooper(), this);
        this.keyboard = keyboard;
        this.suggestionContext = suggestionContext;
    }

    public void clearPending() {
        // A null token removes every queued message and callback, so pending requests are dropped
        // before getSuggestedWords sees them.
        handler.removeCallbacksAndMessages(null);
    }

    public void quitThread() {
        LooperUtils.quit(handler.getLooper());
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_SUGGEST:
                // Runs on the background thread, with arg1 as the request type, arg2 as the end
                // offset and obj as the callback that leads to applyWords.
                keyboard.getSuggestedWords(message.arg1, message.arg2, (WordSuggester.Callback) message.obj);
                break;
            default:
                break;
        }
        // Returns true for every code, so unknown messages are consumed rather than passed to the
        // Handler's own handleMessage.
        return true;
    }

    private boolean suspended;

    public void suspend() {
        synchronized (lock) {
            // While set, dispatch ignores new input; resume, or a committed applyWords, clears it.
            suspended = true;
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Acts unless suspended is set; while it is, the input is ignored. The input is set on the
     * caller's thread before the request is queued.
     */
    private void dispatch(final InputData input, int endOffset, final boolean commit) {
        synchronized (lock) {
            // For example, suspend() followed by suggest(input, 5) neither sets the composer input
            // nor queues anything.
            if (!suspended) {
                suggestionContext.composer.setInput(input);
                // For example, suggestAndCommit(input, 5) queues a message with arg1
                // MSG_SUGGEST_APPLY (3) and arg2 5.
                requestWords(commit ? SuggestionThread.MSG_SUGGEST_APPLY
                        : SuggestionThread.MSG_SUGGEST_PART, endOffset, new WordSuggester.Callback() {
                    @Override
                    public void onSuggestedWords(SuggestedWords words) {
                        applyWords(words, commit);
                    }
                });
            }
        }
    }

    /**
     * An empty result is replaced by suggestionContext.emptyWords. Suggestions are shown before they are
     * committed. A commit also clears suspended, so later dispatches act again.
     */
    void applyWords(SuggestedWords words, boolean commit) {
        if (words.isEmpty()) {
            words = suggestionContext.emptyWords;
        }
        // Both part and apply results are shown, with the commit flag passed along.
        keyboard.mHandler.showSuggestions(words, commit);
        if (commit) {
            // Clearing suspended before the commit call means dispatches made while
            // commitSuggestions runs are accepted.
            resume();
            keyboard.mHandler.commitSuggestions(words);
        }
    }

    public void suggest(InputData input, int endOffset) {
        dispatch(input, endOffset, false);
    }

    /**
     * Guards suspended across the caller's thread and whichever thread runs applyWords.
     */
    private final Object lock = new Object();

    public void resume() {
        synchronized (lock) {
            suspended = false;
        }
    }

    public void suggestAndCommit(InputData input, int endOffset) {
        dispatch(input, endOffset, true);
    }

    public void requestWords(int type, int endOffset, WordSuggester.Callback callback) {
        // The message code is always MSG_SUGGEST; the type argument is carried unchanged in arg1
        // to getSuggestedWords.
        handler.obtainMessage(MSG_SUGGEST, type, endOffset, callback).sendToTarget();
    }
}
