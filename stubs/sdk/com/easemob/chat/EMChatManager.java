// Stand-in for Easemob's EMChatManager, written from the app's calls. It only receives "new message"
// notices from the stand-in server, through this HTTP exchange:
//   POST http://localhost/easemob/login  form fields username, password
//        -> 200 {"ok":true} when the server knows that user id, {"ok":false,"error":"..."} otherwise
//   GET  http://localhost/easemob/poll?username=U
//        -> 200 {"messages":[{"msgid":"...","from":"...","body":"<text>","time":<epoch ms>}, ...]}
//        and the server drops the ones it returned.
// After a successful login a daemon thread polls every 2 s; each message is kept (getMessage) and
// sent on the main thread as the ordered broadcast getNewMessageBroadcastAction() with extra "msgid".
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
	private static final String SERVER = "http://localhost/easemob/";
	private static final EMChatManager INSTANCE = new EMChatManager();

	volatile Context context;
	private volatile String user;
	private Thread poller;
	private final Map<String, EMMessage> messages = new ConcurrentHashMap<>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(() -> {
			JSONObject res;
			try {
				res = new JSONObject(http("login", "username=" + URLEncoder.encode(username, "UTF-8")
						+ "&password=" + URLEncoder.encode(password, "UTF-8")));
			} catch (IOException | JSONException e) {
				callback.onError(-2, String.valueOf(e));
				return;
			}
			if (!res.optBoolean("ok")) {
				callback.onError(-1, res.optString("error"));
				return;
			}
			user = username;
			startPolling();
			callback.onSuccess();
		}, "EMChatManager-login").start();
	}

	private synchronized void startPolling() {
		if (poller != null) return;
		poller = new Thread(() -> {
			while (true) {
				try {
					poll();
				} catch (IOException | JSONException e) {
					// the next round tries again
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "EMChatManager-poll");
		poller.setDaemon(true);
		poller.start();
	}

	private void poll() throws IOException, JSONException {
		JSONArray list = new JSONObject(http("poll?username=" + URLEncoder.encode(user, "UTF-8"), null))
				.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			final String msgid = m.getString("msgid");
			messages.put(msgid, new EMMessage(m.optString("from"), new TextMessageBody(m.optString("body"))));
			new Handler(Looper.getMainLooper()).post(() -> context.sendOrderedBroadcast(
					new Intent(getNewMessageBroadcastAction()).putExtra("msgid", msgid), null));
		}
	}

	/** GET when form is null, else POST of the form; returns the body of a 2xx answer. */
	private static String http(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
		if (form != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}
}
