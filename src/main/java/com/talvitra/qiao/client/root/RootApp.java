/*
 * Application subclass that publishes itself through getApp, starts the SMS service, installs the
 * crash handler when Constant.isCount is set and initialises the messaging helper. Activities
 * register here as weak references, so finishActivities can close them without keeping them alive,
 * and exit finishes them before killing the process.
 */
package com.talvitra.qiao.client.root;

import android.app.Activity;
import android.app.Application;

import com.talvitra.qiao.client.message.SQiaoHXSDKHelper;
import com.talvitra.qiao.client.sign.Constant;
import com.talvitra.qiao.client.update.UpdateApplication;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Application，初始化第三方库
 */
public class RootApp extends Application {

	private static RootApp sInstance;
	/**
	 * Activity管理
	 */
	private List<WeakReference<Activity>> activities = new LinkedList();
    private SQiaoHXSDKHelper mHelper = new SQiaoHXSDKHelper();
	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before the initialisers below run, so getApp already returns this instance
		// during onCreate.
		sInstance = this;
		// 开启SMSService
		UpdateApplication.startSmsService(getApplicationContext());
		if (Constant.isCount) {
			// 异常日志收集
			CrashHandler.getInstance().init(getApplicationContext());
		}
		mHelper.onInit(sInstance);

	}

	public static RootApp getApp() {
		return sInstance;
	}

	public void registerActivity(Activity activity) {
		this.activities.add(new WeakReference(activity));
	}

	public void finishActivities() {
		Iterator iterator = this.activities.iterator();

		while (iterator.hasNext()) {
			WeakReference aRef = (WeakReference) iterator.next();
			Activity activity = (Activity) aRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				activity.finish();
			}
		}
	}

	public void exit() {
		sInstance.finishActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);// 彻底结束app
	}
}
