/*
 * Drives the update flow. checkVersion fetches the server record on a worker thread; if it is
 * newer, showUpdateInfo asks the user on the UI thread before doUpdate starts UpdateService with
 * the file name and URL. updateSoftVersionDetail downloads and parses the JSON record through
 * InternetAccessor. cheanUpdateFile removes a leftover APK when no update is taken, and
 * startSmsService schedules UpdateService daily through AlarmManager. Version codes and the APK
 * path are shared through Global's static fields.
 */
package com.talvitra.qiao.client.update;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.ToastUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApplication {
	/**
	 * Bound to the Looper of the thread that loads this class; the worker thread below posts its
	 * toasts through it.
	 */
	static Handler handler = new Handler();

	/**
	 * 检查版本更新
	 * 
	 * @param context
	 * @param showmsg
	 */
	public static void checkVersion(final Activity context, final boolean showmsg) {
		Thread thread = new Thread() {
			public void run() {
				// A network failure leaves the JSON text empty, which the parser rejects. This and
				// any other failure land in the catch below, which toasts only when showmsg is
				// true.
				try {
					Global.localVersion = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					Global.versionName = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionName;
					VersionInfo mInfo = updateSoftVersionDetail(context);
					Global.serverVersion = mInfo.getVerCode();
					Global.updateApkPath = mInfo.getDownLoadPath()
							+ mInfo.getFileName();

					if (Global.localVersion < Global.serverVersion) {
						showUpdateInfo(context, mInfo);
					} else {
						// showmsg separates a check the user asked for, which reports "already
						// latest", from a silent check.
						if(showmsg){
							handler.post(new Runnable() {
								@Override
								public void run() {						
									ToastUtil.show(context, "已是最新版本，无需更新！");
								}
							});
						}
					}

				} catch (Exception e) {
					Log.i("Main", "ee", e);
					if(showmsg){
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(context, context.getString(R.string.request_wrong));
							}
						});
					}
				}
			}
		};
		thread.start();
	}



	public static void showUpdateInfo(final Activity context,
			final VersionInfo mInfo) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Compares the Global codes, not mInfo, so the dialog depends on the values the
				// caller stored before posting.
				if (Global.localVersion < Global.serverVersion) {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					alert.setTitle("软件升级")
							.setMessage(mInfo.getVersionCharacter())
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											doUpdate(context, mInfo);
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Declining deletes any previously downloaded APK.
											cheanUpdateFile(context);
										}
									});
					alert.create().show();
				} else {
					// With no newer version, any leftover APK is removed as well.
					cheanUpdateFile(context);
				}
			}
		});
	}

	/**
	 * 启动升级
	 */

	public static void doUpdate(final Context context,
			final VersionInfo mInfo) {
		// The file name and its download directory URL travel as separate extras. dtype "0"
		// distinguishes this start from the scheduled one in startSmsService, which sends "1".
		Intent updateIntent = new Intent(context, UpdateService.class);
		updateIntent.putExtra("filename", mInfo.getFileName());
		updateIntent.putExtra("fileurl", mInfo.getDownLoadPath());
		updateIntent.putExtra("dtype", "0");
		context.startService(updateIntent);

	}

	// 获取服务器端版本数据

	public static VersionInfo updateSoftVersionDetail(Context context)
			throws JSONException {
		String urlString = Global.UPGRADE_CHECK_PATH;
		// 建立网络连接对象
		InternetAccessor acct = new InternetAccessor();
		String jsonString = acct.requestGetDate(acct.getConnect(context),
				urlString, "GBK");
		// 解析Json字符串对象
		VersionInfo vinfo = new VersionInfo();
		// An empty or non-array response throws JSONException to the caller. An empty array
		// returns a VersionInfo with its default fields.
		JSONArray array = new JSONArray(jsonString);

		if (array.length() > 0) {
			JSONObject obj = array.getJSONObject(0);
			try {
				// verCode arrives as a string and is parsed. A missing key or non-numeric value
				// lands in the catch, which sets verCode to -1 so it never exceeds an installed
				// version code.
				vinfo.setVerCode(Integer.parseInt(obj.getString("verCode")));
				vinfo.setVerName(obj.getString("verName"));
				vinfo.setVersionCharacter(obj.getString("versionCharacter"));
				vinfo.setDownLoadPath(obj.getString("downLoadPath"));
				vinfo.setFileName(obj.getString("fileName"));
			} catch (Exception e) {
				vinfo.setVerCode(-1);
				vinfo.setVerName("");
				vinfo.setVersionCharacter("");
				vinfo.setDownLoadPath("");
			}
		}
		return vinfo;
	}

	// 如果没有升级 更新清除升级文件
	static void cheanUpdateFile(Context context) {
		// The path is external storage, then Global.downloadDir, then the app_name string
		// resource, then ".apk".
		File updateFile = new File(Environment.getExternalStorageDirectory(), Global.downloadDir
				+ context.getResources().getString(R.string.app_name) + ".apk");
		if (updateFile.exists()) {
			updateFile.delete();
		}
	}
	/**
	 * 定时启动 UpdateService
	 * @param context
	 */
	public static void startSmsService(final Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("dtype", "1");// 服务类型
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		// Cancelling the matching PendingIntent first clears any schedule from an earlier call
		// before the new one is set.
		am.cancel(pendingIntent);

		// One day is 1000 × 60 × 60 × 24 = 86,400,000 ms. The first run is due immediately on the
		// since-boot clock, and the alarm wakes the device.
		long repeat = 1000L * 60 * 60 * 24;// 循环间隔时间（天）
		long first = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, first, repeat,
				pendingIntent);// 设置定时服务
	}
	
}
