package com.ek.emojikeyboard.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows ChooseImeIndicateDialog while the input method picker is open.
 */
public class ChooseImeIndicateService extends Service {

    public static void onIndicateDismissed(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
