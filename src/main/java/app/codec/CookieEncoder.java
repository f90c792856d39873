/*
 * URL-encodes a value with UTF-8 form encoding, so a space becomes '+', for use in a cookie.
 */
package app.codec;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Makes a text safe as a cookie value.
 */
public final class CookieEncoder {
	private CookieEncoder() {
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
