/*
 * Builds a URL by appending a query string made from every key in a Bundle, in the bundle's key
 * order. Keys are appended as they are, values are percent-encoded by encodeParam, and a null
 * value leaves just "key=". An empty bundle adds no "?".
 */
package com.ek.emojikeyboard.theme.store;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class UrlBuilder {
	public static URL buildUrl(String baseUrl, Bundle params)
			throws MalformedURLException {
		StringBuffer urlBuilder = new StringBuffer();
		urlBuilder.append(baseUrl);
		Iterator<String> keysIter = params.keySet().iterator();
		if (keysIter.hasNext()) {
			urlBuilder.append("?");
		}
		while (keysIter.hasNext()) {
			String key = keysIter.next();
			urlBuilder.append(key);
			urlBuilder.append("=");
			String value = params.getString(key);
			if (value != null) {
				urlBuilder.append(encodeParam(value));
			}
			if (keysIter.hasNext()) {
				urlBuilder.append("&");
			}
		}
		return new URL(urlBuilder.toString());
	}

	public static String encodeParam(String str) {
		String result = null;
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// UTF-8 is always supported
		}
		// Escape '*' and spaces as %2A and %20, keep '~' unescaped
		StringBuffer buf = new StringBuffer(result.length());
		// E.g. "a b*~" comes back from URLEncoder as "a+b*%7E" and leaves this loop as
		// "a%20b%2A~".
		for (int i = 0; i < result.length(); i++) {
			char focus = result.charAt(i);
			if (focus == '*') {
				buf.append("%2A");
			} else if (focus == '+') {
				buf.append("%20");
			} else if (focus == '%' && (i + 1) < result.length()
					&& result.charAt(i + 1) == '7'
					&& result.charAt(i + 2) == 'E') {
				buf.append('~');
				i += 2;
			} else {
				buf.append(focus);
			}
		}
		return buf.toString();
	}
}
