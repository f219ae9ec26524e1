/*
 * Reads and writes small values in one private SharedPreferences file. Named getters and setters
 * handle the Wi-Fi and study-page booleans, and the getFirst and setFirst overloads store int,
 * long or String values under caller-chosen keys. Every write goes through getEditor and commit,
 * so it is written synchronously before the setter returns.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {
	/** 数据文件名 */
	private static final String SHAREDPRE_NAME = "SharedpreUtil";
	/**
	 * 是否wifi
	 */
	private static final String ISWIFI = "isWIFI";
	/**
	 * 学习页是否最新
	 */
	private static final String STUDY_NEW = "STUDY_NEW";

	/**
	 * Returns false when the flag was never stored.
	 */
	public static boolean getIsWifi(Context mContext) {
		return getSp(mContext).getBoolean(ISWIFI, false);
	}

	public static void setIsWifi(Context mContext, boolean isChecked) {
		SharedPreferences.Editor editor = getEditor(mContext);
		editor.putBoolean(ISWIFI, isChecked);
		editor.commit();
	}

	public static boolean getStutyNew(Context mContext) {
		return getSp(mContext).getBoolean(STUDY_NEW, false);
	}

	public static void setStutyNew(Context mContext, boolean isChecked) {
		SharedPreferences.Editor editor = getEditor(mContext);
		editor.putBoolean(STUDY_NEW, isChecked);
		editor.commit();
	}

	/**
	 * Returns 0 for a key never written. Paired with setFirst(context, key), which writes 1, it
	 * reads as a has-happened-once marker.
	 */
	public static int getFirst(Context context, String key) {
		return getSp(context).getInt(key, 0);
	}

	public static long getFirstLong(Context context, String key) {
		return getSp(context).getLong(key, 0);
	}

	/**
	 * Returns an empty string when the key is absent, so a stored "" and a missing key look the
	 * same.
	 */
	public static String getFirstString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	/**
	 * Marks the key by storing the int 1.
	 */
	public static void setFirst(Context context, String key) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, 1);
		editor.commit();
	}

	public static void setFirst(Context context, String key, String value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * All overloads share one key space. Reading a key with a getter of another type than the one
	 * stored makes SharedPreferences throw ClassCastException.
	 */
	public static void setFirst(Context context, String key, int value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setFirst(Context context, String key, long value) {
		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 获取SharedPreferences对象
	 */
	private static SharedPreferences getSp(Context mContext) {
		return mContext.getSharedPreferences(SHAREDPRE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 获取SharedPreferences文件的editor
	 */
	private static SharedPreferences.Editor getEditor(Context mContext) {
		return getSp(mContext).edit();
	}
}
