/*
 * Lazily created process-wide holder of one Volley request queue; every request added through it
 * shares that queue's threads and cache.
 */
package com.ek.emojikeyboard.giphy.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Sends the Giphy requests through one Volley queue.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private final RequestQueue requestQueue;

    private NetworkManager(Context context) {
        // The application context keeps the queue from holding the caller's context alive; only
        // the first caller's context is ever used.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
