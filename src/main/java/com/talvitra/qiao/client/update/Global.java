/*
 * Process-wide static state shared by the update classes: the check URL, version codes compared
 * before updating, and download paths.
 */
package com.talvitra.qiao.client.update;

public class Global {
	// 升级检查地址
	public static final String UPGRADE_CHECK_PATH = "http://www.appvendor.example/app/update.json";
	// 本地版本数
	public static int localVersion = 0;
	// 服务器版本数
	public static int serverVersion = 0;
	public static String versionName = "V1.0";
	// 下载文件目录名称
	public static String downloadDir = "talvitra/download/";
	// 升级路径
	public static String updateApkPath = "";
	
}
