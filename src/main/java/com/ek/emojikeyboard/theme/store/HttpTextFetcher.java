/*
 * Performs a GET on a URL whose query string UrlBuilder builds from a Bundle, and returns the
 * UTF-8 response body as one string. readText opens the stream through openInputStream, reads it
 * line by line and closes both streams even when reading fails.
 */
package com.ek.emojikeyboard.theme.store;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HttpTextFetcher {
	public static String fetchText(String url, Bundle param)
			throws IOException {
		return readText(url, param);
	}

	private static String readText(String url, Bundle param)
			throws IOException {
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = openInputStream(url, param);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line terminators and nothing is added back, so a multi-line body
				// comes back joined on one line.
				buf.append(line);
			}
			return buf.toString();
		} finally {
			if (is != null) {
				is.close();
			}
			if (br != null) {
				br.close();
			}
		}
	}

	private static InputStream openInputStream(String url,
			Bundle params) throws IOException {
		HttpURLConnection conn = null;
		conn = (HttpURLConnection) UrlBuilder.buildUrl(url, params).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.addRequestProperty("Cache-Control", "no-cache"); // removing
																// cache
		conn.addRequestProperty("Pragma", "no-cache");
		conn.addRequestProperty("Expires", "-1");
		conn.setRequestMethod("GET");
		conn.connect();
		// For HTTP error statuses getInputStream throws, so they reach the caller as IOException.
		return conn.getInputStream();
	}
}
