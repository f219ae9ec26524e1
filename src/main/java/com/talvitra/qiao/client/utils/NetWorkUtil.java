/*
 * Reads the active network from ConnectivityManager to report whether any connection is up and
 * whether it is Wi-Fi.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	public static boolean checkNet(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		// A connection that is still being set up also counts as available.
		return info != null && info.isConnectedOrConnecting();
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (conn != null) {
			info = conn.getActiveNetworkInfo();
		}
		return info;
	}

	public static int getNetWorkType(Context context) {
		int type = 0;
		NetworkInfo info = getNetworkInfo(context);
		if (checkNet(context)) {
			// Returns 1 only for a connected Wi-Fi network. Mobile data and no network both give
			// 0, so 0 cannot tell them apart.
			type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
		}
		return type;
	}
}
