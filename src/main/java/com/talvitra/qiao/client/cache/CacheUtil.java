/*
 * Keeps a short recent-history list of maps as one JSON array string under a single cache key.
 * save adds a map unless one with the same "id" is already stored, and once six are stored it
 * drops the oldest to make room. get reads the array back newest first.
 */
package com.talvitra.qiao.client.cache;

import android.text.TextUtils;

import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SDUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
	
	private static String CACHE_KEY = "cache_key";
	
	public static void save(Map map) {
		boolean saved = false;
		try {
			// Map 转 json
			JSONObject json = new JSONObject(map);
			// 获取id
			String id = json.getString("id");
			ACache cache = ACache.get(SDUtil.createDir());
			String str = cache.getAsString(CACHE_KEY);
			JSONArray array;
			if(TextUtils.isEmpty(str)) {
				array = new JSONArray();
				array.put(json);
				cache.put(CACHE_KEY, array.toString());
			} else {
				array = new JSONArray(str);
				if (array != null) {
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = array.getJSONObject(i);
						String itemId = item.getString("id");
						// Matching is by the "id" string only, so a repeat leaves the stored order
						// unchanged.
						if (id.equals(itemId)) {
							saved = true;
							break;
						}
					}
					if (saved) {
						// 如果有 就return
						return;
					}
					// With one to five entries the map is appended. With six, the loop below keeps
					// indices 1 to 5 and adds the new one, so the list stays at six. A stored
					// empty array also reaches that loop and ends up holding just the new map.
					if(length > 0 && length < 6) {
						array.put(json);
						cache.put(CACHE_KEY, array.toString());
						return;
					}
					JSONArray kept = new JSONArray();
					for (int i = 1; i < length; i++) {
						JSONObject item = array.getJSONObject(i);
						kept.put(item);
					}
					kept.put(json);
					cache.remove(CACHE_KEY);
					cache.put(CACHE_KEY, kept.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static List<Map> get() {
		List<Map> datas = new ArrayList<Map>();
		try {
			ACache cache = ACache.get(SDUtil.createDir());
			String str = cache.getAsString(CACHE_KEY);
			if(!TextUtils.isEmpty(str)) {
				JSONArray array = new JSONArray(str);
				int length = array.length();
				// Walks from the end, so the most recently saved map comes first. If parsing fails
				// partway, the maps converted so far are still returned.
				for(int i = length - 1; i >= 0; i--) {
					JSONObject json = array.getJSONObject(i);
					Map<String, String> map = ResultUitl.jsonToMap(json.toString());
					datas.add(map);
				}
				return datas;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
}
