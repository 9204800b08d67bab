/*
 * Stream and form helpers: read drains an InputStream into a UTF-8 string, and encodeParams builds
 * an application/x-www-form-urlencoded query from a map.
 */
package com.nordetix.rcad.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Http helpers
 */
public class HttpUtil {

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The buffer size comes from HttpRequest.BUFFER_SIZE. The stream is read to its end but
		// never closed here, so the caller keeps that job.
		byte[] buf = new byte[HttpRequest.BUFFER_SIZE];
		int len;
		while ((len = is.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * URL-encoded query string, e.g. "a=1&b=x+y"; a null map gives "".
	 */
	public static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs come out in the map's iteration order, and a null value yields "key=" with
			// nothing after the equals sign.
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
