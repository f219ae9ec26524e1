/*
 * Turns JSON response strings into maps, lists and flags. Most methods parse the text with
 * org.json, step into a "data" object (sometimes a nested "lesson" or "tearcher" object, or a
 * "datas" array) and copy each key's value, in its string form, into a HashMap. The array helpers
 * route every element through jsonToMap. Parse failures are printed and swallowed, so callers get
 * null, an empty or partial result, or false instead of an exception. No state is kept between
 * calls.
 */
package com.talvitra.qiao.client.utils;

import android.text.TextUtils;

import com.talvitra.qiao.client.message.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUitl {

	// 获取详情
	public static Map<String, String> getContent(final String result) {
		// Null means the input was empty; a parse error or a missing "data" object gives an empty
		// map instead.
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(result)) {
			map = new HashMap<String, String>();
			try {
				JSONObject jobj = new JSONObject(result);
				jobj = jobj.getJSONObject("data");
				Iterator iter = jobj.keys();
				while (iter.hasNext()) {// 遍历该对象下所有的值,可用Iterator进行迭代获取
					String key = (String) iter.next();
					// Nested objects and arrays become their JSON text, so callers can feed them
					// back into jsonToMap or getJSONArrayLists; a JSON null becomes the text
					// "null".
					String value = jobj.get(key).toString();// 根据每一个key获取value
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	// 获取老师
	public static Map<String, String> getTeacher(final String result) {
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(result)) {
			map = new HashMap<String, String>();
			try {
				JSONObject jobj = new JSONObject(result);
				jobj = jobj.getJSONObject("data");
				Iterator iter = jobj.keys();
				while (iter.hasNext()) {// 遍历该对象下所有的值,可用Iterator进行迭代获取
					String key = (String) iter.next();
					String value = jobj.get(key).toString();// 根据每一个key获取value
					// Keys are lowercased, so "Name" and "NAME" collapse into one entry, and the
					// one read later replaces the earlier.
					map.put(key.toLowerCase(), value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	// 将JSON对象字符串转换成Map
	public static Map<String, String> jsonToMap(final String result) {
		// Unlike getContent, this parses the top level and has no empty check; the map is created
		// before parsing, so a parse error returns an empty map rather than null.
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			JSONObject jobj = new JSONObject(result);
			Iterator iter = jobj.keys();
			while (iter.hasNext()) {// 遍历该对象下所有的值,可用Iterator进行迭代获取
				String key = (String) iter.next();
				String value = jobj.get(key).toString();// 根据每一个key获取value
				map.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static List<Map> getLists(final String result) {
		Map<String, String> map = null;
		// The list is never null: an empty input, a missing "data" or "datas", or an empty array
		// all give an empty list.
		List<Map> lists = new ArrayList<Map>();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject nobj = new JSONObject(result);
				JSONObject jobj = nobj.getJSONObject("data");
				JSONArray jArry = jobj.getJSONArray("datas");
				if (jArry != null && jArry.length() > 0) {
					for (int i = 0; i < jArry.length(); i++) {
						// getString on an object element returns its JSON text, which jsonToMap
						// then parses again.
						String data = jArry.getString(i);
						map = jsonToMap(data);
						if (map != null) {
							lists.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	public static List<Contact> getContacts(final String result) {
		Contact con = null;
		List<Contact> lists = new ArrayList<Contact>();
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject nobj = new JSONObject(result);
				JSONObject jobj = nobj.getJSONObject("data");
				JSONArray jArry = jobj.getJSONArray("datas");
				if (jArry != null && jArry.length() > 0) {
					int length = jArry.length();
					for (int i = 0; i < length; i++) {
						// Each element must carry all eight string fields; a missing one throws,
						// which ends the loop and returns only the contacts built before it.
						JSONObject conOb = jArry.getJSONObject(i);
						con = new Contact();
						con.setId(conOb.getString("id"));
						con.setAboutme(conOb.getString("aboutme"));
						con.setAstate(conOb.getString("astate"));
						con.setAuthflag(conOb.getString("authflag"));
						con.setHeadimage(conOb.getString("headimage"));
						con.setIsteacher(conOb.getString("isteacher"));
						con.setMseqno(conOb.getString("mseqno"));
						con.setNickname(conOb.getString("nickname"));
						// The sort key is derived from the nickname by UnitUtil.getSortKey.
						con.setSortKey(UnitUtil.getSortKey(conOb
								.getString("nickname")));
						lists.add(con);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	// 获取JSONArray格式的数据
	public static List<Map> getJSONArrayLists(final String result) {
		Map<String, String> map = null;
		// Stays null unless the input is a non-empty JSON array; the top level here is the array
		// itself, not a "data" wrapper.
		List<Map> lists = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jArry = new JSONArray(result);
				if (jArry != null && jArry.length() > 0) {
					lists = new ArrayList<Map>();
					for (int i = 0; i < jArry.length(); i++) {
						String data = jArry.getString(i);
						map = jsonToMap(data);
						if (map != null) {
							lists.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	// 获取作业内容
	public static List<Map> getWorkBooks(final String result) {
		Map<String, String> map = null;
		List<Map> lists = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jArry = new JSONArray(result);
				if (jArry != null && jArry.length() > 0) {
					lists = new ArrayList<Map>();
					for (int i = 0; i < jArry.length(); i++) {
						String data = jArry.getString(i);
						map = jsonToMap(data);
						if (map != null) {
							// A missing "content" key concatenates to the text "null", which is
							// not empty, so only an entry whose content is the empty string is
							// dropped.
							String content = "" + map.get("content");
							if (!TextUtils.isEmpty(content)) {
								lists.add(map);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	public static Map<String, String> getLesson(final String result) {
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(result)) {
			map = new HashMap<String, String>();
			try {
				JSONObject jobj = new JSONObject(result);
				// Both data and data.lesson must be objects; if either is missing, the map is
				// returned empty.
				jobj = jobj.getJSONObject("data").getJSONObject("lesson");
				Iterator iter = jobj.keys();
				while (iter.hasNext()) {// 遍历该对象下所有的值,可用Iterator进行迭代获取
					String key = (String) iter.next();
					String value = jobj.get(key).toString();// 根据每一个key获取value
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public static boolean getStudy(final String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				jobj = jobj.getJSONObject("data");
				// "data" is round-tripped through its JSON text into jsonToMap, so the flag is
				// compared as a string: a JSON true becomes "true", while "TRUE", any other value
				// or a missing key all yield false.
				Map<String, String> map = jsonToMap(jobj.toString());
				if (map.containsKey("study")) {
					return map.get("study").equals("true") ? true : false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	
	public static boolean hasOverview(final String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jobj = new JSONObject(result);
				jobj = jobj.getJSONObject("data");
				Map<String, String> map = jsonToMap(jobj.toString());
				if (map.containsKey("hasOverview")) {
					// Uses the same string comparison as getStudy, on the "hasOverview" key.
					return map.get("hasOverview").equals("true") ? true : false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Map<String, String> getTearcher(final String result) {
		Map<String, String> map = null;
		if (!TextUtils.isEmpty(result)) {
			map = new HashMap<String, String>();
			try {
				JSONObject jobj = new JSONObject(result);
				// Keys from data.tearcher are kept as sent, without the lowercasing that
				// getTeacher applies.
				jobj = jobj.getJSONObject("data").getJSONObject("tearcher");
				Iterator iter = jobj.keys();
				while (iter.hasNext()) {// 遍历该对象下所有的值,可用Iterator进行迭代获取
					String key = (String) iter.next();
					String value = jobj.get(key).toString();// 根据每一个key获取value
					map.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public static List<Map> getSections(Map data) {
		List<Map> datas = null;
		try {
			// The map's "lc" value must be JSON object text, as produced by jsonToMap; its
			// "sections" array is read as text and parsed again. A missing "lc" becomes "null",
			// which fails to parse, so null is returned.
			datas = getJSONArrayLists(new JSONObject(
					data.get("lc") + "").getString("sections"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static List<Map> getAttaches(Map data) {
		List<Map> datas = null;
		try {
			datas = getJSONArrayLists(new JSONObject(
					data.get("lc") + "").getString("attaches"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static List<Map> getBanners(String result) {
		List<Map> datas = null;
		try {
			// Here "data" holds the banner array itself.
			datas = getJSONArrayLists(new JSONObject(result)
					.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static String getReplayName(String name) {
		String nname = null;
		try {
			// Expects JSON object text rather than a plain name; returns null if the text cannot
			// be parsed or lacks "nickname".
			nname = new JSONObject(name).getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nname;
	}

	public static String getTotal(String result) {
		String total = null;
		try {
			// The total comes back as text even when the JSON holds a number, so 25 becomes "25".
			total = new JSONObject(result).getJSONObject("data").getString(
					"total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return total;
	}
	
	public static List<Map> getMain(String result){
		// Builds one section entry for each known category key present under "data", in a fixed
		// order with pos 0 to 9; absent keys leave gaps, so only "like" and "art" give pos 1 and
		// 8. "grid" holds the category's raw JSON text. An empty input makes getContent return
		// null, and the resulting NullPointerException is caught, giving an empty list.
		List<Map> datas = new ArrayList<Map>();
		try {
			Map<String,String>  data = ResultUitl.getContent(result);
			if(data.containsKey("master")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "精品课程");
				cat.put("pos", 0);
				cat.put("grid", data.get("master"));
				datas.add(cat);
			}
			if(data.containsKey("like")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "猜你喜欢");
				cat.put("pos", 1);
				cat.put("grid", data.get("like"));
				datas.add(cat);
			}
			if(data.containsKey("food")){
				Map<String,Object> cat = new HashMap<String,Object>();
				cat.put("title", "厨房能手");
				cat.put("pos", 2);
				cat.put("grid", data.get("food"));
				datas.add(cat);
			}
			if(data.containsKey("diy")){
				Map<String,Object> cat = new HashMap<String,Object>();
				cat.put("title", "手工DIY");
				cat.put("pos", 3);
				cat.put("grid", data.get("diy"));
				datas.add(cat);
			}
			if(data.containsKey("life")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "家庭生活");
				cat.put("pos", 4);
				cat.put("grid", data.get("life"));
				datas.add(cat);
			}
			if(data.containsKey("beauty")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "时尚美容");
				cat.put("pos", 5);
				cat.put("grid", data.get("beauty"));
				datas.add(cat);
			}
			if(data.containsKey("sport")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "运动达人");
				cat.put("pos", 6);
				cat.put("grid", data.get("sport"));
				datas.add(cat);
			}
			if(data.containsKey("ent")){
				Map<String,Object>  cat = new HashMap<String,Object>();
				cat.put("title", "游戏娱乐");
				cat.put("pos", 7);
				cat.put("grid", data.get("ent"));
				datas.add(cat);
			}
			if(data.containsKey("art")){
				Map<String,Object> cat = new HashMap<String,Object>();
				cat.put("title", "音乐舞蹈");
				cat.put("pos", 8);
				cat.put("grid", data.get("art"));
				datas.add(cat);
			}
			if(data.containsKey("lang")){
				Map<String,Object> cat = new HashMap<String,Object>();
				cat.put("title", "语言学术");
				cat.put("pos", 9);
				cat.put("grid", data.get("lang"));
				datas.add(cat);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	
	public static boolean isSuccess(String result){
		boolean flag = false;
		try {
			// "success" is read from inside the "data" object, not the top level; any exception
			// thrown on the way leaves flag false.
			Map<String,String>  data = ResultUitl.getContent(result);
			String status = UnitUtil.getData(data, "success");
			if(status.equals("true")){
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	
	
	// 获取名师
		public static List<Map> getStarTeacher(final String result) {
			Map<String, String> map = null;
			List<Map> lists = new ArrayList<Map>();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject nobj = new JSONObject(result);
					// Here "data" is itself the array, unlike getLists, which reads data.datas.
					JSONArray jArry = nobj.getJSONArray("data");
					if (jArry != null && jArry.length() > 0) {
						for (int i = 0; i < jArry.length(); i++) {
							String data = jArry.getString(i);
							map = jsonToMap(data);
							if (map != null) {
								lists.add(map);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return lists;
		}
}
