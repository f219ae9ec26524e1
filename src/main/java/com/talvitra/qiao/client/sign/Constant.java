/*
 * Shared app-wide settings: the API base URL and the switch for crash logging.
 */
package com.talvitra.qiao.client.sign;

public class Constant {
	// 接口地址（本机的替身服务器）
	public static final String ROOT_URL = "http://localhost/api";
	// 是否开启异常日志收集
	public static boolean isCount = true;
}
