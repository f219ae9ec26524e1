/*
 * Builds the emoji grid data and carries picks between screens by broadcast. createFace resolves
 * drawables f01 to f67 by name, and the getFace methods cut that list into four pages, each ending
 * with a delete key. send and registerReceiver pair with FaceReceiver on the IMAGENAME action.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talvitra.qiao.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @FileName: FaceUtil.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description: 表情工具类
 */
public class FaceUtil {

	/**
	 * The loop starts at 1 and stops below SIZE, so it yields 67 names.
	 */
	private static final int SIZE = 68;
	private static final int PAGE_SIZE = 20;
	public final static String IMAGEIDS = "imageIds";
	public final static String IMAGENAME = "imageName";

	/**
	 * 创建表情类型数据
	 * 
	 * @return
	 */
	public final static List<Map> createFace() {
		List<Map> datas = new ArrayList<Map>();
		Map data = null;
		String name = null;
		int value = 0;
		for (int i = 1; i < SIZE; i++) {
			try {
				// Pads single digits to two places, so i=7 gives f07 and i=23 gives f23.
				if (i < 10) {
					name = "f0" + i;
				} else if (i < 100) {
					name = "f" + i;
				}
				Field field = R.drawable.class.getDeclaredField(name);
				value = Integer.parseInt(field.get(null).toString());
				data = new HashMap();
				data.put(FaceUtil.IMAGEIDS, value);
				data.put(FaceUtil.IMAGENAME, name);
				datas.add(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * 加入删除键
	 * 
	 * @return
	 */
	private static Map addDelete() {
		// If the lookup fails, this returns an empty map rather than null.
		Map data = new HashMap();
		try {
			String name = "face_delete";
			Field field = R.drawable.class.getDeclaredField(name);
			int value = Integer.parseInt(field.get(null).toString());
			data.put(FaceUtil.IMAGEIDS, value);
			data.put(FaceUtil.IMAGENAME, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获得表情第一页
	 * 
	 * @return
	 */
	public final static List<Map> getFace0() {
		// Page one holds entries 0 to 19 (f01 to f20) plus the delete key, 21 maps in all; each
		// get call runs createFace again.
		List<Map> datas = new ArrayList<Map>();
		for (int i = 0; i < PAGE_SIZE; i++) {
			datas.add(createFace().get(i));
		}
		datas.add(addDelete());
		return datas;
	}

	/**
	 * 获得表情第二页
	 * 
	 * @return
	 */
	public final static List<Map> getFace1() {
		List<Map> datas = new ArrayList<Map>();
		for (int i = 0; i < PAGE_SIZE; i++) {
			datas.add(createFace().get(i + 20));
		}
		datas.add(addDelete());
		return datas;
	}

	/**
	 * 获得表情第三页
	 * 
	 * @return
	 */
	public final static List<Map> getFace2() {
		List<Map> datas = new ArrayList<Map>();
		for (int i = 0; i < PAGE_SIZE; i++) {
			datas.add(createFace().get(i + 40));
		}
		datas.add(addDelete());
		return datas;
	}

	/**
	 * 获得表情第四页
	 * 
	 * @return
	 */
	public final static List<Map> getFace3() {
		List<Map> datas = new ArrayList<Map>();
		// The last page takes only seven entries, 60 to 66 (f61 to f67), plus the delete key, for
		// eight maps.
		for (int i = 0; i < 7; i++) {
			datas.add(createFace().get(i + 60));
		}
		datas.add(addDelete());
		return datas;
	}

	/**
	 * 发送广播
	 * 
	 * @param mContext
	 * @param en
	 */
	public static void send(Context mContext, Map en) {
		Intent in = new Intent();
		in.setAction(IMAGENAME);
		if (en != null) {
			Bundle b = new Bundle();
			// The cast needs a HashMap, which is Serializable; any other Map type throws
			// ClassCastException.
			b.putSerializable("en", (HashMap) en);
			in.putExtras(b);
		}
		mContext.sendBroadcast(in);
	}

	/**
	 * 注册广播
	 * 
	 * @param mContext
	 * @param receiver
	 */
	public static void registerReceiver(Context mContext, BroadcastReceiver receiver) {
		// Listens only for IMAGENAME, the action that send sets.
		IntentFilter filter = new IntentFilter();
		filter.addAction(IMAGENAME);
		mContext.registerReceiver(receiver, filter);
	}

}
