/*
 * Validates user input with whole-string regular expressions, where null always fails. It also
 * formats seconds as time and detects a trailing face code.
 */
package com.talvitra.qiao.client.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class VerifyUtil {

	private static boolean match(String regex, String str) {
		// Pattern.matches needs the whole string to match, so "13800138000 " with a trailing space
		// fails.
		return str != null && Pattern.matches(regex, str);
	}

	// 手机号码
	public static boolean IsHandset(String str) {
		return match("1[3-9]\\d{9}", str);
	}

	// 身份证号码，15 位或 18 位
	public static boolean IsIDcard(String str) {
		return match("\\d{15}|\\d{17}[\\dXx]", str);
	}

	// 邮政编码
	public static boolean IsPostalcode(String str) {
		return match("[1-9]\\d{5}", str);
	}

	public static boolean isEmail(String str) {
		return match("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	// 4-30位字符（汉字算两位），支持中英文、数字
	public static boolean IsNiceNameLength(String str) {
		if (!match("[\\p{script=Han}A-Za-z0-9]+", str)) {
			return false;
		}
		// Each Han character counts as two: "张三ab" becomes "xxxxab", length 6.
		int len = str.replaceAll("\\p{script=Han}", "xx").length();
		return len >= 4 && len <= 30;
	}

	// 6~16位，不能有空格
	public static boolean IsPasswordN(String str) {
		return match("\\S{6,16}", str);
	}

	public static boolean IsUrl(String str) {
		return match("(?i)(https?|ftp)://\\S+", str);
	}

	// 金额，最多两位小数
	public static boolean IsDecimal(String str) {
		return match("\\d+(\\.\\d{1,2})?", str);
	}

	// 时长（秒）显示为 mm:ss
	public static String getTime(String duration) {
		int s = UnitUtil.toInt(duration);
		// "125" gives "02:05"; unparsable input gives "00:00".
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	// 是否以表情 fNN 结尾（删除时一次删 3 个字符）
	public static boolean matchTwo(String str) {
		// find with $ checks only the end: "hif01" is true and "f01a" is false.
		return Pattern.compile("f\\d{2}$").matcher(str).find();
	}
}
