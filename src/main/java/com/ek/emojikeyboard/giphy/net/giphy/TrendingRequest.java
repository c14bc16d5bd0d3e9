/*
 * Giphy trending request: calls gifs/trending with no query map, so buildUrl adds only api_key.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import com.android.volley.Response;

public class TrendingRequest extends GiphyRequest {

    public TrendingRequest(Response.Listener<GiphyResponse> listener, Response.ErrorListener errorListener) {
        super("gifs/trending", null, listener, errorListener);
    }
}
