package com.ek.emojikeyboard.giphy.net;

import android.content.Context;

import com.android.volley.Request;

/**
 * Sends the Giphy requests.
 */
public class NetworkManager {
    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
    }
}
