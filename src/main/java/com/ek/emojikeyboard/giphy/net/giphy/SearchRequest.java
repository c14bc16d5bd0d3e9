/*
 * Giphy search request: the search text becomes the single "q" query parameter on the gifs/search
 * path. The base class adds the key and parses the reply.
 */
package com.ek.emojikeyboard.giphy.net.giphy;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class SearchRequest extends GiphyRequest {

    /**
     * Static so it can be called within the super(...) argument list.
     */
    private static Map<String, String> buildQuery(String query) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", query);
        return params;
    }
    public SearchRequest(String query,
            Response.Listener<GiphyResponse> listener, Response.ErrorListener errorListener) {
        super("gifs/search",buildQuery(query), listener, errorListener);
    }

}
