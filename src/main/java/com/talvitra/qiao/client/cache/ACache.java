/*
 * Stores strings as UTF-8 files in one directory, each file named by the decimal hash code of its
 * key. get creates the directory, put overwrites any earlier file, getAsString reads the whole
 * file back, and remove deletes it.
 */
package com.talvitra.qiao.client.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存：目录下每个 key 一个文件
 */
public class ACache {

	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(File dir) {
		dir.mkdirs();
		return new ACache(dir);
	}

	private File file(String key) {
		// Keys with equal hash codes share one file, so a later put for either key replaces the
		// value of both.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		try {
			OutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Write failures are only printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}

	// 没有时返回 null
	public String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void remove(String key) {
		file(key).delete();
	}
}
