/*
 * Reads this app's version name from the package manager and returns "" when the lookup throws.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;

public class VersionUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
