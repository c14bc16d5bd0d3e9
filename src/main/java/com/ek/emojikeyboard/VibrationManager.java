/*
 * Gives key presses haptic and sound feedback through one lazily made instance that holds the
 * system vibrator and audio services. LatinIME.onCodeInput calls vibrate and playKeyClick per key
 * when the settings allow.
 */
package com.ek.emojikeyboard;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * The device's vibrator and key click sounds, for key-press feedback.
 */
public class VibrationManager {
    private static VibrationManager instance;

    private final Vibrator vibrator;
    private final AudioManager audioManager;

    private VibrationManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so that two threads asking first cannot each build an instance; it needs
     * ImeApplication.onCreate to have run.
     */
    public static synchronized VibrationManager getInstance() {
        if (instance == null) {
            instance = new VibrationManager(ImeApplication.getContext());
        }
        return instance;
    }

    public boolean hasVibrator() {
        // A missing service and a device without a motor both give false.
        return vibrator != null && vibrator.hasVibrator();
    }

    public void vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    /** The system's key click for the key with that code, at a volume from 0.0 to 1.0. */
    public void playKeyClick(int code, float volume) {
        // Every other code, such as 'a' or shift's -1, gets the standard click.
        int sound = AudioManager.FX_KEYPRESS_STANDARD;
        if (code == LatinIME.CODE_DELETE) {
            sound = AudioManager.FX_KEYPRESS_DELETE;
        } else if (code == '\n') {
            sound = AudioManager.FX_KEYPRESS_RETURN;
        } else if (code == ' ') {
            sound = AudioManager.FX_KEYPRESS_SPACEBAR;
        }
        audioManager.playSoundEffect(sound, volume);
    }
}
