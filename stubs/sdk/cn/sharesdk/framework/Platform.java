// Stand-in for ShareSDK's Platform, written from the app's calls: showUser completes, later on the
// main thread, with a local account of this platform (no network).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(
				() -> l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>()));
	}

	public PlatformDb getDb() {
		return db;
	}

	public String getName() {
		return name;
	}

	public void removeAccount() {
	}
}
