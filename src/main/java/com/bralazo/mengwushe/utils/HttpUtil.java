/*
 * Sends HTTP requests and returns the response body as UTF-8 text. Every public method goes
 * through request, which attaches the cookie from CommUtilAndSet and posts the body when there is
 * one. It throws IOException for status 400 or above, and for the login variants it feeds each
 * Set-Cookie name=value pair back into the shared store, so later requests carry the session.
 */
package com.bralazo.mengwushe.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求: 每个请求都带上当前的 cookie, 返回响应正文。
 */
public class HttpUtil {

	/**
	 * In milliseconds, and used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static String getRequest(String url) throws IOException {
		return request(url, null, null, false);
	}

	public static String postRequest(String url, HashMap<String, String> map) throws IOException {
		return request(url, "application/x-www-form-urlencoded; charset=UTF-8", encode(map), false);
	}

	// 登录请求: 保存服务器设置的 cookie
	public static String getloginRequest(String url) throws IOException {
		return request(url, null, null, true);
	}

	public static String postloginRequest(String url, HashMap<String, String> map) throws IOException {
		return request(url, "application/x-www-form-urlencoded; charset=UTF-8", encode(map), true);
	}

	// 上传文件 (multipart/form-data, 字段 file)
	public static String uploadfileStream(String url, InputStream in) throws IOException {
		// The boundary includes the current time so it is unlikely to occur inside the file bytes.
		// The same value is used in the Content-Type header and in the closing delimiter.
		String _boundary = "----mengws" + System.currentTimeMillis();
		ByteArrayOutputStream _body = new ByteArrayOutputStream();
		_body.write(("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		_body.write(readAll(in));
		_body.write(("\r\n--" + _boundary + "--\r\n").getBytes("UTF-8"));
		return request(url, "multipart/form-data; boundary=" + _boundary, _body.toByteArray(), false);
	}

	private static byte[] encode(HashMap<String, String> map) throws IOException {
		StringBuilder _sb = new StringBuilder();
		// For example, {name=a b, pw=x&y} gives name=a+b&pw=x%26y. Pair order follows HashMap
		// iteration, so it is not fixed.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (_sb.length() > 0)
				_sb.append('&');
			_sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return _sb.toString().getBytes("UTF-8");
	}

	private static String request(String url, String type, byte[] body, boolean keepCookie) throws IOException {
		HttpURLConnection _conn = (HttpURLConnection) new URL(url).openConnection();
		_conn.setConnectTimeout(TIMEOUT);
		_conn.setReadTimeout(TIMEOUT);
		String _cookie = CommUtilAndSet.getCookie();
		if (!_cookie.equals(""))
			_conn.setRequestProperty("Cookie", _cookie);
		// A null body means a GET. Any body, even an empty array, switches to POST with the given
		// content type.
		if (body != null) {
			_conn.setDoOutput(true);
			_conn.setRequestMethod("POST");
			_conn.setRequestProperty("Content-Type", type);
			OutputStream _out = _conn.getOutputStream();
			_out.write(body);
			_out.close();
		}
		try {
			if (_conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + _conn.getResponseCode() + " " + url);
			if (keepCookie) {
				for (Map.Entry<String, List<String>> header : _conn.getHeaderFields().entrySet())
					if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
						for (String c : header.getValue())
							CommUtilAndSet.setCookie(c.split(";")[0]);
			}
			return new String(readAll(_conn.getInputStream()), "UTF-8");
		} finally {
			_conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		byte[] _buf = new byte[8192];
		int n;
		while ((n = in.read(_buf)) != -1)
			_out.write(_buf, 0, n);
		in.close();
		return _out.toByteArray();
	}
}
