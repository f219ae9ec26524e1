package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 转换与格式化。解析失败（包括 "null"）一律得 0；服务器日期为毫秒数。
 */
public class UnitUtil {

	public static int toInt(String str) {
		// Truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
		return (int) toDouble(str);
	}

	public static long toLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return (long) toDouble(str);
		}
	}

	public static float toFloat(String str) {
		return (float) toDouble(str);
	}

	public static double toDouble(String str) {
		try {
			// A null reference throws inside the try, so it also gives 0.
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 取值，缺失时为 ""
	public static String getData(Map map, String key) {
		// A null map is treated like a missing key.
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	public static String FileSize(long size) {
		// Binary units with two decimals: 1536 gives "1.50KB" and 1048576 gives "1.00MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
	}

	public static String FileSize(String size) {
		return FileSize(toLong(size));
	}

	private static String format(String pattern, long ms) {
		// Builds a new formatter per call in the default time zone; Locale.US keeps the digits
		// ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
	}

	public static String formatDate(String ms) {
		return format("yyyy-MM-dd HH:mm", toLong(ms));
	}

	public static String formatDay(String ms) {
		return format("yyyy-MM-dd", toLong(ms));
	}

	public static String formatMonthDayTime(String ms) {
		return format("MM-dd HH:mm", toLong(ms));
	}

	public static String formatDateSeconds(String ms) {
		return format("yyyy-MM-dd HH:mm:ss", toLong(ms));
	}

	public static String formatDateDotted(String ms) {
		return format("yyyy.MM.dd HH:mm", toLong(ms));
	}

	public static String formatPrice(float price) {
		return String.format(Locale.US, "%.2f", price);
	}

	public static float getCoursePrice(String price) {
		return toFloat(price);
	}

	// 播放时间 mm:ss
	public static String formatTime(int ms) {
		// 125000 ms gives "02:05". Minutes do not wrap, so 3600000 ms gives "60:00".
		return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	public static String getLabel(Context context) {
		return "最后更新：" + DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getStatusHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// A missing resource yields id 0, and the height is then 0.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	// 最近 7 天的第 i 天（0 最早，6 今天），与 getKey 同格式
	public static String getDate(int i) {
		// Subtracts (6 - i) whole days of 86400000 ms from now; i = 4 gives the day before
		// yesterday.
		return format("MM-dd", System.currentTimeMillis() - (6 - i) * 86400000L);
	}

	public static String getKey(String dayvalue) {
		return format("MM-dd", toLong(dayvalue));
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// 私信、通知、评论任一未读数大于 0
	public static boolean haveMessage(Map<String, String> data) {
		return toInt(data.get("10")) > 0 || toInt(data.get("20")) > 0 || toInt(data.get("30")) > 0;
	}

	// 昵称首字的拼音首字母 A-Z，其余为 "#"
	public static String getSortKey(String nickname) {
		// A null or empty nickname uses '#' directly. pinyin4j returns null for non-Chinese
		// characters, so the character itself is kept and uppercased: "bob" gives "B", "张" gives
		// "Z", and "7" gives "#".
		char c = nickname == null || nickname.length() == 0 ? '#' : nickname.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		c = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	// 通知里的链接 <a herf="v/1">文字</a>
	public static List<HerfUtil> parseHerf(String html) {
		List<HerfUtil> lists = new ArrayList<HerfUtil>();
		// Accepts both "herf" and "href", either quote style, and other attributes. DOTALL and the
		// lazy group let the link text span lines and stop at the first </a>.
		Matcher m = Pattern.compile("<a[^>]*?h(?:er|re)f\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		while (m.find()) {
			// Group 2 is the link text, with inner tags and entities resolved by Html.fromHtml;
			// group 1 is the target.
			lists.add(new HerfUtil(Html.fromHtml(m.group(2)).toString(), m.group(1)));
		}
		return lists;
	}

	public static String randName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// 随机的打赏金额，两位小数
	public static String getPrice() {
		// nextInt(1000) / 100f is 0.00 to 9.99, so results range from "1.00" to "10.99".
		return formatPrice(1 + new Random().nextInt(1000) / 100f);
	}
}
