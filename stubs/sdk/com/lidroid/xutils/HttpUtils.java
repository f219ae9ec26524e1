// Stand-in for xUtils 2's HttpUtils, written from the app's calls:
// send() posts the params on a worker thread, form-encoded, or multipart/form-data once a File was
// added, and calls the callback on the main thread with the body text as result; a non-2xx status
// or an I/O error gives onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Returns nothing, unlike xUtils 2's send, which returns an HttpHandler that can cancel the
	 * request. The only callbacks made are onSuccess and onFailure.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			RequestParams params, final RequestCallBack<T> callBack) {
		final List<Map.Entry<String, Object>> body = params == null
				? Collections.<Map.Entry<String, Object>>emptyList() : params.getBodyParams();
		WORKERS.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod(method.name());
				conn.setDoOutput(true);
				write(conn, body);
				int code = conn.getResponseCode();
				InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
				String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				conn.disconnect();
				if (code / 100 == 2) {
					@SuppressWarnings("unchecked")
					ResponseInfo<T> info = new ResponseInfo<T>((T) text);
					onMain(() -> callBack.onSuccess(info));
				} else {
					String msg = "HTTP " + code + ": " + text;
					onMain(() -> callBack.onFailure(new HttpException(msg), msg));
				}
			} catch (IOException e) {
				onMain(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void write(HttpURLConnection conn, List<Map.Entry<String, Object>> body) throws IOException {
		boolean multipart = false;
		for (Map.Entry<String, Object> e : body) {
			multipart |= e.getValue() instanceof File;
		}
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : body) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		String boundary = "----HttpUtils" + System.nanoTime();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			for (Map.Entry<String, Object> e : body) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
				if (e.getValue() instanceof File) {
					File f = (File) e.getValue();
					out.write((head + "; filename=\"" + f.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					Files.copy(f.toPath(), out);
				} else {
					out.write((head + "\r\n\r\n" + e.getValue()).getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
