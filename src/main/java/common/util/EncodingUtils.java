/*
 * Static helpers for URL-encoding query text and for turning a whole byte stream into a string.
 */
package common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding and reading text (core.util.EncodingUtils is this class).
 */
public final class EncodingUtils {
	private EncodingUtils() {
	}

	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		// URLEncoder turns spaces into "+" and throws UnsupportedEncodingException when the
		// charset name is unknown.
		return URLEncoder.encode(s, enc);
	}

	/** Encodes with the platform's default charset. */
	public static String encode(String s) {
		// The default charset belongs to the running JVM, so the same text can encode differently
		// on another machine.
		return URLEncoder.encode(s, Charset.defaultCharset());
	}

	/** Reads the rest of the stream as UTF-8 text. */
	public static String readText(InputStream in) throws IOException {
		// Reads up to the end of the stream; closing the stream is left to the caller.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
