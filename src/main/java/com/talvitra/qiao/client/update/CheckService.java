/*
 * Runs a background version check each time the service is started. It reads the installed app's
 * version code and name, fetches the server's version record through UpdateApplication, and stores
 * the results in Global's static fields. It starts the download through doUpdate only when the
 * server's code is higher.
 */
package com.talvitra.qiao.client.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import org.json.JSONException;

public class CheckService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Context context = this.getApplicationContext();
			Global.localVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			Global.versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			VersionInfo mInfo = UpdateApplication
					.updateSoftVersionDetail(context);
			Global.serverVersion = mInfo.getVerCode();
			Global.updateApkPath = mInfo.getDownLoadPath()
					+ mInfo.getFileName();

			// Strict less-than: equal codes start no download.
			if (Global.localVersion < Global.serverVersion) {
				UpdateApplication.doUpdate(context, mInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
