/*
 * Walks the whole tree under /sdcard recursively and returns one map per regular file, with the
 * keys file, name and size. Directories produce no entry, and the order follows what listFiles
 * returns.
 */
package com.talvitra.qiao.client.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @FileName: FileScanUtil.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description: 文件扫描工具类
 */
public class FileScanUtil {

	/**
	 * 获取list数据
	 * 
	 * @return
	 */
	public static List<Map<String, Object>> getListFiles() {
		File file = new File("/sdcard");
		List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
		getFileList(file, fileList);
		return fileList;
	}

	private static void getFileList(File path, List<Map<String, Object>> fileList) {
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			// listFiles returns null for a directory it cannot read, so that directory is skipped.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					getFileList(files[i], fileList);
				}
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			String fileName = path.getName();
			// Size in bytes, stored in the map as a boxed Long.
			long size = path.length();
			map.put("file", path);
			map.put("name", fileName);
			map.put("size", size);
			fileList.add(map);
		}
	}

}
