// Stand-in for ShareSDK's entry class, written from the app's calls: no service; platforms sign in
// a local account (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}
}
