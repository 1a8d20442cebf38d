package com.quametec.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the backend for the older screens. The url is the full address (the callers put
 * the saved root in front of the "Service/operation" path).
 */
public class Http {

	/**
	 * Posts params as an application/x-www-form-urlencoded form and returns the answer's text:
	 * the JSON inside the Axis2 <ns:return> element, or the whole body when it has none. Null
	 * values are left out of the form. Throws on a network error or an HTTP error status.
	 */
	public static String http_post_denglu(String url, Map<String, String> params)
			throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null)
					continue;
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1)
					buf.write(b, 0, n);
			} finally {
				in.close();
			}
			String text = new String(buf.toByteArray(), "UTF-8");
			String inner = Parser.parse(text);
			return inner != null ? inner : text;
		} finally {
			conn.disconnect();
		}
	}
}
