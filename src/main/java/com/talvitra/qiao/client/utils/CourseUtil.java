/*
 * Supplies course-category data for menus by turning parallel arrays of selector images, names and
 * ids into lists of maps keyed by the constants below. One static list remembers which category is
 * checked: getDatas builds it once and setSelect marks one entry. getMainCourse stamps category
 * fields onto a caller's list, and saveCourse and getCourse hold one chosen item between screens.
 */
package com.talvitra.qiao.client.utils;

import com.talvitra.qiao.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @FileName: CourseUtil.java
 * @Package: com.talvitra.qiao.client.utils
 */
public class CourseUtil {

	public final static String IMAGEKEYS = "imagekeys";
	public final static String TITLEKEYS = "titlekeys";
	public final static String TITLEBGKEYS = "titlebgkeys";
	public final static String TITLECHECK = "titlecheck";
	public final static String COURSEIDS = "courseIds";

	/**
	 * Built lazily by getDatas and shared by every caller, so a setSelect call changes what later
	 * getDatas calls return.
	 */
	private static List<Map> datas = null;
	private static Map courseItem = null;
	/**
	 * Parallel to courseImageIds and courseNames: index i of each array describes the same
	 * category, with nine entries in each.
	 */
	private static String[] courseIds = { "", "30d00954ef374c33b4667a7bb0311b64", "33d56e510656470687ff7fe34e7af5bd",
			"781c9dc9786f451d9037107a19c58758", "c90436a41284433aac8919e56cb6aa05", "649341b52376482188822e6b9d777984",
			"b886629de9e343e4bf76f997345479a4", "06f286852edc4885a07e5edbf18b665c", "188a129344394c5ab352bca2586a4381" };
	private static int[] courseImageIds = { R.drawable.all_selector, R.drawable.kitchen_pro_selector, R.drawable.marni_selector,
			R.drawable.family_life_selector, R.drawable.fashion_beauty_selector, R.drawable.run_star_selector,
			R.drawable.game_selector, R.drawable.music_selector, R.drawable.language_study_selector };
	private static String[] courseNames = { "全部课程", "厨房能手", "精美手工", "家庭生活", "时尚美容", "运动达人", "游戏娱乐", "音乐舞蹈", "语言学习" };
	/**
	 * mainTypeIds, mainTypeColors and mainTitle each hold ten entries, parallel to one another but
	 * indexed apart from the nine-entry arrays above.
	 */
	public static int[] mainTypeIds = { R.drawable.m_kitchen_pro, R.drawable.m_kitchen_pro, R.drawable.m_kitchen_pro, R.drawable.m_marni,
			R.drawable.m_family_life, R.drawable.m_fashion_beauty, R.drawable.m_run_star, R.drawable.m_game, R.drawable.m_music,
			R.drawable.m_language_study };
	public static int[] mainTypeColors = { R.color.quality_course, R.color.main_head_bg, R.color.kitchen_pro_c, R.color.marni_c,
			R.color.family_life_c, R.color.fashion_beauty_c, R.color.run_star_c, R.color.game_c, R.color.music_c, R.color.language_study_c };
	public static String[] mainTitle = { "", "猜你喜欢", "厨房能手", "精美手工", "家庭生活", "时尚美容", "运动达人", "游戏娱乐", "音乐舞蹈", "语言学习" };

	public static List<Map> getDatas() {
		if (datas == null) {
			datas = new ArrayList<Map>();
			Map data = null;
			int size = courseImageIds.length;
			for (int i = 0; i < size; i++) {
				data = new HashMap();
				data.put(IMAGEKEYS, courseImageIds[i]);
				data.put(TITLEKEYS, courseNames[i]);
				data.put(COURSEIDS, courseIds[i]);
				data.put(TITLEBGKEYS, i);
				data.put(TITLECHECK, false);
				datas.add(data);
			}
		}
		return datas;
	}

	/**
	 * Clears the check flag on every entry, then sets it on pos, so exactly one entry is checked
	 * afterwards; pos must be 0 to 8 or get throws.
	 */
	public static void setSelect(int pos) {
		if (datas == null) {
			datas = getDatas();
		}
		Map d = null;
		Map map = null;
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			d = datas.get(i);
			d.put(TITLECHECK, false);
			datas.set(i, d);
		}
		map = datas.get(pos);
		map.put(TITLECHECK, true);
		datas.set(pos, map);
	}

	public static Map getCourse() {
		return courseItem;
	}

	/**
	 * A null item is ignored and the previous choice is kept.
	 */
	public static void saveCourse(Map item) {
		if (item != null) {
			courseItem = item;
		}
	}

	/**
	 * Skips index 0 of the arrays: entry i of courses gets category i+1, so entry 0 receives the
	 * second name and id. The list may hold at most eight maps, or the array reads go out of
	 * range. The maps are changed in place and the same list is returned.
	 */
	public static List<Map> getMainCourse(List<Map> courses) {
		Map data = null;
		int size = courses.size();
		for (int i = 0; i < size; i++) {
			data = courses.get(i);
			data.put(IMAGEKEYS, courseImageIds[i + 1]);
			data.put(TITLEKEYS, courseNames[i + 1]);
			data.put(COURSEIDS, courseIds[i + 1]);
			data.put(TITLEBGKEYS, i + 1);
			data.put(TITLECHECK, false);
			courses.set(i, data);
		}
		return courses;
	}

	/**
	 * Looks up drawables named c_t_bg1 to c_t_bg8 by reflection on R.drawable; a missing name is
	 * logged and its slot stays 0.
	 */
	public static int[] getCourseBg() {
		int[] arr = new int[8];
		int value = 0;
		for (int i = 0; i < arr.length; i++) {
			try {
				Field field = R.drawable.class.getDeclaredField("c_t_bg" + (i + 1));
				value = Integer.parseInt(field.get(null).toString());
				arr[i] = value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return arr;
	}

}
