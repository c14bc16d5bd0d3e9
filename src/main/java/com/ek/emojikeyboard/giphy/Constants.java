/*
 * Holds the Giphy API key and the base API URI, which the ek.giphy.url system property can
 * replace.
 */
package com.ek.emojikeyboard.giphy;

import android.net.Uri;

public final class Constants {

    /**
     * The Giphy API key.
     */
    public static final String GIPHY_KEY = "YOUR_GIPHY_API_KEY";

    /**
     * Base URI for endpoint network requests.
     */
    public static final Uri GIPHY_API_STUB = Uri.parse(System.getProperty("ek.giphy.url", "http://api.giphy.com/v1/"));
}
