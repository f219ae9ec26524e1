/*
 * Keeps search history as one joined string in an ACache entry, in the directory given by
 * SDUtil.createDir. save adds a term unless it is already present, dropping the oldest term once
 * the list is full. getStrArray splits the string and restores the terms for display, and clear
 * removes the entry. Each method catches and prints its own exceptions.
 */
package com.talvitra.qiao.client.utils;

import android.text.TextUtils;

import com.talvitra.qiao.client.cache.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * History is one cached string of entries joined by "-", always led by "清除记录", which the dialog
 * shows as the clear action. A "-" within a term is stored as ESC, so the term stays one entry.
 */
public class SearchUtil {
	private static final String KEY = "search_array";
	private static final String LINE = "-";
	private static final String ESC = "\u001f";
	
	public static void save(String str){
		try {
			// Escaping before joining stops split(LINE) from breaking "a-b" into two entries;
			// getStrArray reverses the escape.
			String term = str.replace(LINE, ESC);
			ACache cache = ACache.get(SDUtil.createDir());
			String result = cache.getAsString(KEY);
			if(TextUtils.isEmpty(result)){
				cache.put(KEY,"清除记录" + LINE + term);
			}else{
				List<String> datas = getStrArray();
				if(datas!=null){
					boolean flag = false;
					int length = datas.size();
					for (int i = 0; i < length; i++) {
						// The raw term is compared with unescaped entries, so a repeat is not
						// stored twice and keeps its old position.
						if (str.equals(datas.get(i))) {
							flag = true;
							break;
						}
					}
					if(!flag){
						// The count includes the clear entry, so at most ten terms are kept: with
						// 11 entries (clear plus t1..t10), index 1 (t1) is dropped and the new
						// term is appended after t10.
						if(length>0&length<11){//不做删除
							cache.put(KEY,result+LINE+term);
						}else{//删除最早的一条
							String[] records = result.split(LINE);
							StringBuffer sb = new StringBuffer();
							for(int i=0;i<records.length;i++){
								if(i!=1){
									if(i!=records.length-1){
										sb.append(records[i] + LINE);
									}else{
										sb.append(records[i]);
									}
								}
							}
							clear();
							cache.put(KEY,(sb.toString() + LINE + term));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clear(){
		try {
			ACache cache = ACache.get(SDUtil.createDir());
			cache.remove(KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Never returns null: an empty cache or any failure gives an empty list.
	 */
	public static List<String> getStrArray(){
		List<String> datas = new ArrayList<String>();
		try {
			ACache cache = ACache.get(SDUtil.createDir());
			String result = cache.getAsString(KEY);
			if(!TextUtils.isEmpty(result)){
				String[] records = result.split(LINE);
				if(records!=null && records.length > 0){
					for(String  re:records){
						datas.add(re.replace(ESC, LINE));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}
}
