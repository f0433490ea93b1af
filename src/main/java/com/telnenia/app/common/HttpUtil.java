/*
 * Sends requests with HttpURLConnection. http_get, post and _postT all open connections through
 * open, which sets 20-second timeouts, and read replies through readBody, which turns any status
 * other than 200 into null. post and _MakeURL share makeQuery for URL-encoded pairs. _postT builds
 * the whole multipart body in memory and hands it to send. Failures are printed and become null.
 */
package com.telnenia.app.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP requests to the API server. Every request returns the response body, or null when it
 * fails or the answer is not HTTP 200.
 */
public class HttpUtil {

	private final static String UTF_8 = "UTF-8";
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;

	/**
	 * url + "?" (or "&" when url already has a query) + the URL-encoded params. A key whose value
	 * is null is still sent, with an empty value.
	 */
	public static String _MakeURL(Context context, String url, Map params) {
		// Empty or null params leave the URL untouched, with no trailing "?".
		String query = makeQuery(params);
		if (query.length() == 0)
			return url;
		// Example: "/a?x=1" with {p: "a b"} gives "/a?x=1&p=a+b", because URLEncoder encodes a
		// space as "+".
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * Puts the app's version into params: version (versionName), versionCode and channel.
	 */
	public static void getCurVersion(Context context, Map params) {
		String versionName = "";
		int versionCode = 0;
		// If the package info cannot be read, version stays "" and versionCode stays 0 instead of
		// the call failing.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName == null ? "" : info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		params.put("version", versionName);
		params.put("versionCode", versionCode);
		params.put("channel", URLS.channelCode);
	}

	public static String http_get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * POST application/x-www-form-urlencoded (UTF-8), null values sent as empty.
	 */
	public static String post(Context context, String url, Map params) {
		// Null params make an empty query, so the POST body then has zero length.
		return send(url, "application/x-www-form-urlencoded; charset=UTF-8", makeQuery(params).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST multipart/form-data: each param as a text part (null as empty), then each file as a
	 * file part named "file0", "file1", ... in list order, with the file's own name.
	 */
	public static String _postT(Context context, String url, Map params, List<File> files) {
		// A random UUID with its hyphens stripped makes the boundary unlikely to appear inside any
		// part.
		String boundary = "----TelneniaBoundary" + UUID.randomUUID().toString().replace("-", "");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null) {
				for (Object key : params.keySet()) {
					Object value = params.get(key);
					out.write(("--" + boundary + "\r\n").getBytes(UTF_8));
					out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes(UTF_8));
					out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(UTF_8));
					out.write((value == null ? "" : String.valueOf(value)).getBytes(UTF_8));
					out.write("\r\n".getBytes(UTF_8));
				}
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.write(("--" + boundary + "\r\n").getBytes(UTF_8));
					out.write(("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\""
							+ file.getName() + "\"\r\n").getBytes(UTF_8));
					out.write(("Content-Type: " + (type == null ? "application/octet-stream" : type)
							+ "\r\n\r\n").getBytes(UTF_8));
					// Each file is copied whole into the in-memory body, so the request size is
					// limited by available heap.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes(UTF_8));
				}
			}
			// The closing delimiter ends in two dashes and marks the end of the body.
			out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
			return send(url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POSTs the body; the answer's text, or null on any failure. */
	private static String send(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode sets Content-Length from the body and streams it without buffering
			// it again.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String makeQuery(Map params) {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		try {
			for (Object key : params.keySet()) {
				Object value = params.get(key);
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are URL-encoded, so "&" and "=" inside them become %26 and %3D;
				// a null value yields "key=" with nothing after it.
				sb.append(URLEncoder.encode(String.valueOf(key), UTF_8)).append('=');
				if (value != null)
					sb.append(URLEncoder.encode(String.valueOf(value), UTF_8));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Any code other than 200, including other 2xx codes, returns null without reading the
		// error body.
		if (code != HttpURLConnection.HTTP_OK)
			return null;
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(bos.toByteArray(), UTF_8);
		} finally {
			in.close();
		}
	}
}
