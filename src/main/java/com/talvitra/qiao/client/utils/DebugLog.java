/*
 * Writes info-level log lines under the tag "qiao", but only when the build is a debug build.
 */
package com.talvitra.qiao.client.utils;

import android.util.Log;

import com.talvitra.qiao.client.BuildConfig;

public class DebugLog {

	public static boolean deMode() {
		return BuildConfig.DEBUG;
	}

	public static void LOGI(String msg) {
		if (deMode()) {
			Log.i("qiao", msg);
		}
	}
}
