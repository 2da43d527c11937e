// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry): sends a
// request over HttpURLConnection on a background thread (so the JVM proxy setting applies) and
// calls the callback on the main thread; successful GET replies are kept for the cache expiry.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private static long defaultCacheExpiry = 60 * 1000;
	/** GET url -> {time stored (Long), body (String)}. */
	private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private final int timeout;
	private long currentCacheExpiry = defaultCacheExpiry;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public static void configDefaultHttpCacheExpiry(long expiry) {
		defaultCacheExpiry = expiry;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentCacheExpiry = expiry;
		return this;
	}

	/**
	 * The callback only ever gets onSuccess or onFailure, posted to the main thread, and send
	 * returns nothing. In xUtils, send returns an HttpHandler that can cancel the request, and the
	 * callback is also told onStart and given loading progress.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final long expiry = currentCacheExpiry;
		EXECUTOR.execute(() -> {
			try {
				@SuppressWarnings("unchecked")
				final T result = (T) request(method, url, params, expiry);
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (Exception e) {
				final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		});
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params, long expiry)
			throws IOException, HttpException {
		StringBuilder full = new StringBuilder(url);
		if (params != null && !params.queryParams.isEmpty()) {
			char sep = url.indexOf('?') >= 0 ? '&' : '?';
			for (Object[] p : params.queryParams) {
				full.append(sep).append(encode((String) p[0])).append('=').append(encode((String) p[1]));
				sep = '&';
			}
		}
		String target = full.toString();
		boolean get = method == HttpRequest.HttpMethod.GET;
		if (get) {
			synchronized (CACHE) {
				Object[] hit = CACHE.get(target);
				if (hit != null && System.currentTimeMillis() - (Long) hit[0] < expiry) {
					return (String) hit[1];
				}
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(ascii(target)).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
				writeBody(conn, params);
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + ": " + conn.getResponseMessage());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			String result = bos.toString(charsetOf(conn.getContentType()));
			if (get && expiry > 0) {
				synchronized (CACHE) {
					CACHE.put(target, new Object[] { System.currentTimeMillis(), result });
				}
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/** Form body for string parameters; multipart/form-data as soon as one parameter is a file. */
	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setDoOutput(true);
		boolean multipart = false;
		if (params != null) {
			for (Object[] p : params.bodyParams) {
				multipart |= p[1] instanceof File;
			}
		}
		if (!multipart) {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Object[] p : params.bodyParams) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(encode((String) p[0])).append('=').append(encode((String) p[1]));
				}
			}
			byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			return;
		}
		String boundary = UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(0);
		OutputStream os = conn.getOutputStream();
		for (Object[] p : params.bodyParams) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				os.write(head.toString().getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
				in.close();
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				os.write(head.toString().getBytes(StandardCharsets.UTF_8));
				os.write(String.valueOf(p[1]).getBytes(StandardCharsets.UTF_8));
			}
			os.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		os.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		os.close();
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** The URL with its non-ASCII characters as UTF-8 %XX, as xUtils' URI builder sends them. */
	private static String ascii(String url) {
		StringBuilder b = new StringBuilder();
		for (byte c : url.getBytes(StandardCharsets.UTF_8)) {
			b.append(c < 0 ? String.format("%%%02X", c & 0xff) : String.valueOf((char) c));
		}
		return b.toString();
	}
}
