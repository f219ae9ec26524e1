/*
 * Stores one map per caller-chosen key as a JSON string in the cache directory and reads it back
 * as a Map. get returns null when nothing is stored under that key or the text does not parse as a
 * JSON object.
 */
package com.talvitra.qiao.client.cache;

import android.text.TextUtils;

import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SDUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WBCacheUtil {
	
	public static void save(Map map, String key) {
		try {
			// Map 转 json
			JSONObject json = new JSONObject(map);
			ACache cache = ACache.get(SDUtil.createDir());
			cache.put(key, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Map get(String key) {
		Map<String, String> map = null;
		try {
			ACache cache = ACache.get(SDUtil.createDir());
			String str = cache.getAsString(key);
			if(!TextUtils.isEmpty(str)) {
				JSONObject json = new JSONObject(str);
				map = ResultUitl.jsonToMap(json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
}
