// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from its callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request on a background thread with HttpURLConnection (default proxy selection) and
 * answers on the main thread: onStart() at once, then onSuccess for a 2xx answer, else onFailure.
 */
public class HttpUtils {

	/**
	 * This stub returns nothing and tries the request once, while xUtils' send returns a
	 * cancellable HttpHandler and retries a failed request.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		// onStart runs on the caller's thread here, before the request thread starts, while xUtils
		// posts it to the main thread.
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(method, url, params);
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						answer(main, callBack, read(conn.getInputStream()), null, null);
					} else {
						String msg = conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code;
						answer(main, callBack, null, new HttpException(msg, null), msg);
					}
					conn.disconnect();
				} catch (IOException e) {
					String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					answer(main, callBack, null, new HttpException(msg, e), msg);
				}
			}
		}).start();
	}

	private static HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String[] p : params.getQueryStringParams()) {
			query.append(query.length() == 0 ? "" : "&").append(enc(p[0])).append('=').append(enc(p[1]));
		}
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		boolean post = method == HttpMethod.POST;
		HttpEntity entity = params.getBodyEntity();
		boolean multipart = false;
		for (Object[] p : params.getBodyParams()) {
			multipart |= p[1] instanceof File;
		}
		String boundary = "----xUtilsBoundary" + System.nanoTime();
		if (post && entity != null) {
			if (entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
		} else if (post) {
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
					: "application/x-www-form-urlencoded; charset=UTF-8");
		}
		for (String[] h : params.getHeaders()) {
			conn.setRequestProperty(h[0], h[1]);
		}
		if (post) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			} else if (multipart) {
				writeMultipart(out, params, boundary);
			} else {
				StringBuilder form = new StringBuilder();
				for (Object[] p : params.getBodyParams()) {
					form.append(form.length() == 0 ? "" : "&").append(enc(p[0])).append('=').append(enc(p[1]));
				}
				out.write(form.toString().getBytes("UTF-8"));
			}
			out.close();
		}
		return conn;
	}

	private static void writeMultipart(OutputStream out, RequestParams params, String boundary) throws IOException {
		for (Object[] p : params.getBodyParams()) {
			StringBuilder head = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"");
			if (p[1] instanceof File) {
				head.append("; filename=\"").append(((File) p[1]).getName()).append("\"\r\nContent-Type: ").append(p[2]);
				if (!TextUtils.isEmpty((String) p[3])) {
					head.append("; charset=").append(p[3]);
				}
			}
			out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
			if (p[1] instanceof File) {
				InputStream in = new FileInputStream((File) p[1]);
				copy(in, out);
				in.close();
			} else if (p[1] != null) {
				out.write(((String) p[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	@SuppressWarnings("unchecked")
	private static <T> void answer(Handler main, final RequestCallBack<T> callBack, final String body,
			final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.onSuccess((ResponseInfo<T>) new ResponseInfo<Object>(body));
				} else {
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private static String enc(Object s) throws IOException {
		return URLEncoder.encode(s == null ? "" : (String) s, "UTF-8");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
