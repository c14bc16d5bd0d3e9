package com.ek.emojikeyboard;

import android.content.Context;
import android.os.Vibrator;

/**
 * The device's vibrator, for key-press feedback.
 */
public class VibrationManager {
    private static VibrationManager instance;

    private final Vibrator vibrator;

    private VibrationManager(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized VibrationManager getInstance() {
        if (instance == null) {
            instance = new VibrationManager(ImeApplication.getContext());
        }
        return instance;
    }

    public boolean hasVibrator() {
        return vibrator != null && vibrator.hasVibrator();
    }
}
