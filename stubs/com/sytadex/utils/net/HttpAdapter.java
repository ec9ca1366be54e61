/*
 * Stand-in for the feedback SDK's HTTP client (com.sytadex.utils.net.HttpAdapter).
 * addTask sends the request with HttpURLConnection on a worker thread, then calls the request's
 * listener there. Protocol 1 POSTs the parameter map as application/x-www-form-urlencoded UTF-8.
 * The host names in the URLs are kept as they are; a run points them at a stand-in server with
 * the JVM proxy settings (http.proxyHost / http.proxyPort, https.proxyHost / https.proxyPort).
 */
package com.sytadex.utils.net;

import android.content.Context;

import com.sytadex.utils.net.request.THttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpAdapter {

	private static final int TIMEOUT_MS = 15000;

	private static ExecutorService executor;

	private final Context context;

	public HttpAdapter(Context context) {
		this.context = context;
	}

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public void addTask(final THttpRequest request) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				execute(request);
			}
		});
	}

	private void execute(THttpRequest request) {
		IConnectListener listener = request.getListener();
		int status;
		String body;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) request.getUri().toURL().openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (request.getProtocol() == THttpRequest.PROTOCOL_POST) {
				byte[] form = encodeForm(request.getParamMap()).getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(form.length);
				OutputStream out = connection.getOutputStream();
				out.write(form);
				out.close();
			}
			status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			body = in == null ? "" : readAll(in);
		} catch (Exception e) {
			if (listener != null) {
				listener.onException(request, e);
			}
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (listener != null) {
			listener.onFinish(request, status, body);
		}
	}

	static String encodeForm(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int len;
		while ((len = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, len);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
