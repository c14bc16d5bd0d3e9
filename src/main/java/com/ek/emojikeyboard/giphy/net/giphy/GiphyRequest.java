/*
 * Base for Giphy API requests. A subclass passes an API path and an optional query map. The static
 * buildUrl turns them into a full URL on the GIPHY_API_STUB base and appends the api_key. The
 * GsonRequest parent is then told to parse the reply as GiphyResponse and hand it to the
 * listeners.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import android.net.Uri;

import com.android.volley.Response;
import com.ek.emojikeyboard.giphy.Constants;
import com.ek.emojikeyboard.giphy.net.GsonRequest;

import java.util.Map;

abstract class GiphyRequest extends GsonRequest<GiphyResponse> {
    public GiphyRequest(String path, Map<String, String> query,
                        Response.Listener<GiphyResponse> listener, Response.ErrorListener errorListener) {
        // buildUrl is static because it must run inside the super(...) call, before this object
        // exists.
        super(buildUrl(path, query), GiphyResponse.class, null, listener, errorListener);
    }

    /** Builds a Giphy API URL with the given parameters. */
    private static String buildUrl(String apiPath, Map<String, String> params) {
        Uri.Builder builder = Constants.GIPHY_API_STUB.buildUpon();
        // The encoded form keeps a path like "gifs/search" as two segments, because the slash is
        // not escaped.
        builder.appendEncodedPath(apiPath);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The key is appended after the caller's entries, so a query map holding its own "api_key"
        // would produce that parameter twice.
        builder.appendQueryParameter("api_key", Constants.GIPHY_KEY);
        return builder.build().toString();
    }
}
