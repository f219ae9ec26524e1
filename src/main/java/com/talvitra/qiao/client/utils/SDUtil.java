/*
 * Returns directories under "talvitra" on external storage and creates them on each call; mkdirs
 * failing on an existing directory does no harm.
 */
package com.talvitra.qiao.client.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡上的目录
 */
public class SDUtil {

	private static File dir(String name) {
		File f = new File(Environment.getExternalStorageDirectory(), "talvitra/" + name);
		f.mkdirs();
		return f;
	}

	// ACache 的目录
	public static File createDir() {
		return dir("cache");
	}

	// 图片缓存目录
	public static String bitmapPath() {
		return dir("bitmap").getAbsolutePath();
	}
}
