/*
 * Sends HTTP GET requests, form POSTs, raw-body POSTs and multipart file uploads over
 * HttpURLConnection, and fetches image streams, returning response bodies as strings. Each public
 * method hands off to a private loop that makes up to RETRY_COUNT + 1 attempts, sleeps RETRY_DELAY
 * between failures and rethrows the last IOException. The loops call connect overloads, which open
 * a connection through newConnection with the inherited timeouts, write the body, read the reply
 * with HttpUtil.read and close everything in finally. Multipart bodies are built from
 * genMultiReqCommon, the raw file bytes and genMultiReqLast, all separated by BOUNDARY.
 */
package com.nordetix.rcad.util;

import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class URLConnectionRequest extends HttpRequest {

	private static final String TAG = "URLConnectionRequest";

	/** Post请求方式 */
	private static final int POST = 1;
	/** Get请求方式 */
	private static final int GET = 2;

	/**
	 * Marks every multipart part and the closing delimiter, and is also sent in the Content-Type
	 * header, so both uses must keep the same value.
	 */
	private static final String BOUNDARY = "---------------------------7db1c523809b2";

	static {
		// Runs once when the class is loaded: on API levels up to and including FROYO it turns off
		// HTTP keep-alive for the whole process through a system property.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public URLConnectionRequest() {
	}

	public URLConnectionRequest(RequestConfig config) {
		super(config);
	}


	@Override
	public String postRequest(String url, Map<String, String> requestBody) throws IOException {
		return request(POST, url, requestBody);
	}

	private String getFakeData()
	{
		return "{'status':0,'defaultPlatformId':'adlayout','list':[{'name':'admob','runtime':60,'id':27,'plm_id':'admob','skip_plm_id':'admob'},{'name':'admob','runtime':60,'id':27,'plm_id':'admob','skip_plm_id':'admob'}]}";
	}
	@Override
	public String postRequest(String url, String requestBody) throws IOException {
		return request(url, requestBody);
	}
	
	@Override
	public String getRequest(String url,Map<String, String> paramsMap) throws IOException {
		return request(GET, url, paramsMap);
	}

	@Override
	public String multiRequest(String url, Map<String, String> paramsMap, String multiName, File file) throws IOException {
		String content = null;
		// The count is total attempts, not retries: one first try plus RETRY_COUNT more, so a
		// RETRY_COUNT of 2 allows three calls to connect.
		int retry = RETRY_COUNT + 1;
		for (int count = 0; count < retry; count++) {
			if (debuggable) {
				Logger.e(TAG, "Retry(" + url + ") count:" + count, null);
			}
			try {
				content = connect(url, paramsMap, multiName, file);
				break;
			} catch (IOException e) {
				Logger.e(TAG, "Get Request ERROR", e);
				// Only the final failed attempt rethrows; earlier failures sleep and loop, so the
				// caller sees an exception only after every attempt has failed.
				if (count + 1 >= retry) {
					throw e;
				}
				SystemClock.sleep(RETRY_DELAY);
			}
		}
		return content;
	}

	@Override
	public InputStream getStreamFromNetwork(String imageUri) throws IOException {
		return requestStream(imageUri);
	}

	/**
	 * Wraps a stream so that skip keeps going until n bytes are skipped or end of stream is
	 * reached, instead of stopping when the wrapped skip returns 0.
	 */
	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the wrapped skip makes no progress, one byte is read to tell a stall from
				// the end: -1 ends the loop, otherwise that byte counts as skipped. For skip(10)
				// with wrapped results of 4, then 0 plus one read byte, then 5, the total is 4, 5,
				// 10.
				if (bytesSkipped == 0L) {
					int nextByte = read();
					if (nextByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * 获取网络图片
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private InputStream requestStream(String url) throws IOException {
		InputStream in = null;
		int retry = RETRY_COUNT + 1;
		for (int count = 0; count < retry; count++) {
			if (debuggable) {
				Logger.e(TAG, "Retry(" + url + ") count:" + count, null);
			}
			try {
				HttpURLConnection conn = newConnection(url);
				// The returned stream is left open and belongs to the caller, who must close it; a
				// failure while opening it, such as getInputStream throwing for status 400 and
				// above, counts as a failed attempt.
				in=new FlushedInputStream(new BufferedInputStream(conn.getInputStream(), 8 * 1024));
				break;
			} catch (IOException e) {
				Logger.e(TAG, "Get Request ERROR", e);
				if (count + 1 >= retry) {
					throw e;
				}
				SystemClock.sleep(RETRY_DELAY);
			}
		}
		return in;
	}

	/**
	 * Runs the same retry loop as the map version but posts a body that is already built, and logs
	 * nothing.
	 */
	private String request(String url, String postBody) throws IOException {
		String content = null;
		int retry = RETRY_COUNT + 1;
		for (int count = 0; count < retry; count++) {
			try {
				content = connect(POST, url, postBody);
				break;
			} catch (IOException e) {
				if (count + 1 >= retry) {
					throw e;
				}
				SystemClock.sleep(RETRY_DELAY);
			}
		}
		return content;
	}
	
	/**
	 * 先发送一次，如果失败，重试
	 * 
	 * @param method
	 *            Get/Post
	 * @param url
	 * @param paramsMap
	 * @return
	 * @throws IOException
	 */
	private String request(int method, String url,
			Map<String, String> paramsMap) throws IOException {
		String content = null;
		int retry = RETRY_COUNT + 1;
		for (int count = 0; count < retry; count++) {
			if (debuggable) {
				Logger.e(TAG, "Retry(" + url + ") count:" + count, null);
			}
			try {
				// 生成参数
				String params = HttpUtil.encodeParams(paramsMap);
				if (method == GET) {
					content = connect(GET, url + "?" + params, null);
				} else if (method == POST) {
					content = connect(POST, url, params);
				}
				break;
			} catch (IOException e) {
				Logger.e(TAG, "Request ERROR", e);
				if (count + 1 >= retry) {
					throw e;
				}
				SystemClock.sleep(RETRY_DELAY);
			}
		}
		return content;
	}

	private static String genMultiReqCommon(Map<String, String> paramsMap, String multiName) {
		final String BREAK_LINE = "\r\n";
		// The TreeMap copy writes the text parts in key order; its constructor throws on a null
		// map.
		TreeMap<String, String> copy = new TreeMap<String, String>(paramsMap);
		StringBuilder sb = new StringBuilder();
		if (null != copy && copy.size() > 0) { // 生成数据分隔线和体的头标签
			Set<String> keySet = copy.keySet();
			for (String key : keySet) {
				// Each text part is a boundary line, a Content-Disposition header naming the
				// field, a blank line, then the value and CRLF.
				sb.append("--" + BOUNDARY + BREAK_LINE);
				sb.append("Content-Disposition: form-data; " + "name=\"" + key
						+ "\"" + BREAK_LINE);
				sb.append(BREAK_LINE);
				sb.append(copy.get(key) + BREAK_LINE);
			}
		}

		// The file part header follows the text parts. multiName serves as both the field name and
		// the filename, and the declared type is always image/jpeg whatever the file holds.
		sb.append("--" + BOUNDARY + BREAK_LINE);
		sb.append("Content-Disposition: form-data; name=\"" + multiName
				+ "\"; filename=\"" + multiName + "\"" + BREAK_LINE);
		sb.append("Content-Type: image/jpeg" + BREAK_LINE);
		sb.append(BREAK_LINE);
		return sb.toString();
	}

	private String genMultiReqLast() {
		final String BREAK_LINE = "\r\n";
		StringBuilder endBody = new StringBuilder();
		// The leading CRLF ends the file bytes, then the boundary followed by "--" closes the
		// whole body.
		endBody.append(BREAK_LINE + "--" + BOUNDARY + "--" + BREAK_LINE);
		String end = endBody.toString();
		return end;
	}

	@SuppressWarnings("resource")
	private String connect(String url, Map<String, String> paramsMap,
			String multiName, File file) throws MalformedURLException,
			IOException {
		HttpURLConnection conn = null;
		OutputStream output = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			conn = newConnection(url);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			conn.setDoOutput(true);

			String common = genMultiReqCommon(paramsMap, multiName);
			byte[] before = common.getBytes("UTF-8");
			String last = genMultiReqLast();
			byte[] after = last.getBytes("UTF-8");
			// Content-Length must equal exactly what is written below, so the header and trailer
			// are measured as UTF-8 bytes rather than as characters, and the file's size on disk
			// is added between them.
			long length = before.length + file.length() + after.length;

			conn.setRequestProperty("Content-Length", String.valueOf(length));

			output = conn.getOutputStream();

			fis = new FileInputStream(file);

			output.write(before);

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
			output.write(after);

			// getResponseCode sends the request and blocks for the status. Any status other than
			// 200 becomes an IOException, which multiRequest treats like a network failure, so it
			// re-sends the whole file on the next attempt.
			int responseCode = conn.getResponseCode();
			if (debuggable) {
				Logger.d(TAG,
						"Request(" + url + ").response Code:"
								+ responseCode, null);
			}
			if (responseCode != HttpURLConnection.HTTP_OK) {
				String responseMessage = conn.getResponseMessage();
				Logger.e(TAG,
						"Get request Exception  responseCode" + conn.getResponseCode() + " responseMessage:" + responseMessage, null);
				throw new IOException("Server error,response code:"+ responseCode);
			}

			is = conn.getInputStream();
			String content = HttpUtil.read(is);
			return content;
		} finally {
			// Each close sits in its own try, so one failure does not skip the rest, including a
			// null stream left by an earlier step that threw. disconnect runs last.
			try {
				fis.close();
			} catch (Exception ignore) {
			}
			try {
				output.close();
			} catch (Exception ignore) {
			}
			try {
				is.close();
			} catch (Exception ignore) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 创建链接
	 * 
	 * @param url
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpURLConnection newConnection(String url)
			throws MalformedURLException, IOException {
		// Only opens the connection and sets its timeouts; nothing goes over the network until the
		// output stream or the response code is requested.
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * 连接
	 * 
	 * @param method
	 * @param url
	 * @param reqBody
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	private String connect(int method, String url, String reqBody)
			throws IOException {
		OutputStream output = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			conn = newConnection(url);
			// 判断是post还是get
			if (method == GET) {
				conn.setRequestMethod("GET");
			} else if (method == POST) {
				// setDoOutput must come before getOutputStream, or the connection refuses to give
				// an output stream.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				// A null reqBody throws NullPointerException here, which is not an IOException, so
				// it escapes the retry loop at once.
				byte[] bodyBytes = reqBody.getBytes("UTF-8");
				output = conn.getOutputStream();
				if (debuggable)
					Logger.d(TAG, "Request url: " + url + " ; Request body: "
							+ reqBody, null);
				output.write(bodyBytes);
			}
			// Unlike the multipart path, a status other than 200 is only logged here. For status
			// 400 and above, getInputStream then throws IOException, which still reaches the retry
			// loop.
			int responseCode = conn.getResponseCode();
			if (debuggable) {
				Logger.d(TAG,
						"Request(" + url + ")." + "\nresponse Code:"
								+ responseCode + " ;" + "\nresponse message:"
								+ conn.getResponseMessage(), null);
			}

			is = conn.getInputStream();
			String content = HttpUtil.read(is);
			if (debuggable)
				Logger.d(TAG, "Request response body:\n" + content, null);
			return content;
		} finally {
			try {
				output.close();
			} catch (Exception ignore) {
			}
			try {
				is.close();
			} catch (Exception ignore) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
