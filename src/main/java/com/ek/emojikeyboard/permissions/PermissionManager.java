/*
 * Keeps one PermissionManager for the whole process, created on the first getInstance call and
 * returned to every later caller; the context argument is not used. Result callbacks are accepted
 * and dropped.
 */
package com.ek.emojikeyboard.permissions;

import android.content.Context;

/**
 * Receives the results of runtime-permission requests. No part of the app requests a permission
 * at run time yet, so no result has anyone waiting for it.
 */
public class PermissionManager {
    private static PermissionManager instance;

    /**
     * synchronized, so two threads making the first call at once cannot create two instances.
     */
    public static synchronized PermissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }
}
