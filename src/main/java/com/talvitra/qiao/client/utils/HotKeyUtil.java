/*
 * Holds one process-wide list of hot-key maps that setData refills and getData returns directly.
 */
package com.talvitra.qiao.client.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotKeyUtil {
	private static List<Map> datas = null;

	public static void setData(List<Map> hotKeys) {
		if (datas == null) {
			datas = new ArrayList<Map>();
		}
		clear();
		datas.addAll(hotKeys);
	}

	private static void clear() {
		if (datas != null && datas.size() > 0) {
			datas.clear();
		}
	}

	/**
	 * Returns null until the first setData, and every caller gets the same list, so a later
	 * setData also empties the list they hold.
	 */
	public static List<Map> getData() {
		return datas;
	}
}
