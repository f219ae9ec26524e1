/*
 * Turns face codes in text into inline images: getExStr scans a whole string, and setFace wraps
 * one picked face whose name and drawable id come from a map.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.talvitra.qiao.client.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的 fNN 换成 R.drawable.fNN 的图片（名字同 FaceUtil）
 */
public class ExpressionUtil {

	public static SpannableString getExStr(Context context, String str) {
		SpannableString ss = new SpannableString(str);
		// Each "f" followed by exactly two digits is a candidate; in "hi f05!" the match spans
		// indices 3 to 6.
		Matcher m = Pattern.compile("f\\d{2}").matcher(str);
		while (m.find()) {
			try {
				// Looks the name up as a static field of R.drawable by reflection, so a code with
				// no drawable throws here.
				int id = R.drawable.class.getDeclaredField(m.group()).getInt(null);
				ss.setSpan(new ImageSpan(context, id), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// 没有这个表情，保留原文
			}
		}
		return ss;
	}

	// 选中的表情（FaceUtil 的 IMAGEIDS/IMAGENAME）
	public static SpannableString setFace(Context context, Map faceData) {
		// Concatenating with "" turns a null name into the text "null"; the image span then covers
		// the whole text.
		SpannableString ss = new SpannableString(faceData.get(FaceUtil.IMAGENAME) + "");
		ss.setSpan(new ImageSpan(context, (Integer) faceData.get(FaceUtil.IMAGEIDS)), 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
