/*
 * Starting the service puts up the overlay once. A second start while the overlay is up finds the
 * dialog already set and shows nothing new. The overlay calls onIndicateDismissed, which stops the
 * service through an intent naming this class. START_NOT_STICKY means the system does not restart
 * the service after killing it, so the overlay never comes back by itself.
 */
package com.ek.emojikeyboard.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Shows ChooseImeIndicateDialog while the input method picker is open: started, it shows the
 * overlay; when the overlay is dismissed (a touch or OK), it stops.
 */
public class ChooseImeIndicateService extends Service {
    private ChooseImeIndicateDialog dialog;

    /** Called by the overlay once it is dismissed: ends the service. */
    public static void onIndicateDismissed(Context context) {
        context.stopService(new Intent(context, ChooseImeIndicateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps a repeated start from showing a second dialog.
        if (dialog == null) {
            dialog = new ChooseImeIndicateDialog(this);
            dialog.show();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
