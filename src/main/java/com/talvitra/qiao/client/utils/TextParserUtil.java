/*
 * Turns HTML-stripped text into TextView content whose regex matches are coloured clickable spans.
 * Each parse method compiles its patterns into static fields and builds the static SpannableString
 * ss. getHigh lists each match's start, end and text, lightListener adds a ClickableSpan per match
 * to ss, and ss is then set on the view. Because ss, the patterns and isClick are static, each
 * call overwrites the previous call's state. isClick is set by a span tap and cleared by the
 * view's own click listener.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParserUtil {

	/**
	 * 可点击
	 */
	public static final int NAME_TYPE1 = 1;
	/**
	 * 可点击
	 */
	public static final int NAME_TYPE2 = 2;
	/**
	 * 可点击
	 */
	public static final int NAME_TYPE3 = 3;
	private static Pattern namePattern = null;
	private static Pattern namePattern2 = null;
	/**
	 * Set true in a span's onClick and reset to false by the TextView click listener that the
	 * parse methods attach.
	 */
	private static boolean isClick;
	private static SpannableString ss;

	/**
	 * @param text
	 *            匹配的文本
	 * @param nameRegex
	 *            匹配的字符串正则
	 * @param atNameRegex
	 *            匹配的字符串正则
	 * @param tvExpress
	 *            TextView
	 */
	public static void textParser(final String text, String nameRegex, String atNameRegex, final TextView tvExpress,
			final Context context, Map item) {
		namePattern = Pattern.compile(nameRegex);
		// atNameRegex only matches when it directly follows "@".
		namePattern2 = Pattern.compile("@" + atNameRegex);
		// Html.fromHtml drops the tags, so the offsets found by getHigh are positions in the plain
		// text, not in the HTML.
		String newText = Html.fromHtml(text).toString();
		ss = new SpannableString(newText);
		// nameRegex matches get NAME_TYPE2 spans and "@" matches get NAME_TYPE3 spans. Both are applied
		// to the same ss.
		lightListener(getHigh(namePattern, newText, NAME_TYPE2), NAME_TYPE2, context);
		lightListener(getHigh(namePattern2, newText, NAME_TYPE3), NAME_TYPE3, context);
		// The view click listener is attached only when item is non-null; without it, nothing on
		// this view resets isClick after a span tap.
		if (null != item) {
			tvExpress.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isClick) {
						isClick = false;
					}
				}
			});
		}
		tvExpress.setText(ss);
		// LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
		// onClick never fires.
		tvExpress.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Works like textParser but with a single pattern, emoji rendering, NAME_TYPE1 spans and a
	 * click listener that is always attached.
	 */
	public static void textParser1(final String text, String nameRegex, final TextView tvExpress, final Context context) {
		namePattern = Pattern.compile(nameRegex);
		String newText = Html.fromHtml(text).toString();
		// The spans go on the text with its emoji, the text that is shown.
		ss = ExpressionUtil.getExStr(context, newText);
		lightListener(getHigh(namePattern, newText, NAME_TYPE1), NAME_TYPE1, context);
		tvExpress.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick) {
					isClick = false;
				}
			}
		});
		tvExpress.setText(ss);
		tvExpress.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Expects ss to be built already, because the spans are set on the static field. Offsets
	 * arrive as strings and are parsed back with Integer.valueOf.
	 */
	private static void lightListener(List<HashMap<String, String>> lists, final int type, final Context context) {
		for (final HashMap<String, String> map : lists) {
			ClickableSpan cs = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					isClick = true;
					String s = map.get("group");
					// The matched text is read into s, but only the type decides which fixed toast
					// message appears.
					switch (type) {
					case NAME_TYPE1:
						ToastUtil.show(context, "灭绝师太1");
						break;
					case NAME_TYPE2:
						ToastUtil.show(context, "灭绝师太2");
						break;
					case NAME_TYPE3:
						ToastUtil.show(context, "灭绝师太3");
						break;
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(R.color.high_line)); // 这里设置字体颜色
					ds.setTextSize(context.getResources().getDimension(R.dimen.textsize_14));
					ds.setUnderlineText(false);
				}
			};
			// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a match stays outside
			// the span.
			ss.setSpan(cs, Integer.valueOf(map.get("start")), Integer.valueOf(map.get("end")),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static List<HashMap<String, String>> getHigh(Pattern pattern, String newText, int type) {
		List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
		Matcher matcher = pattern.matcher(newText);
		while (matcher.find()) {
			int startIndex = matcher.start();// 匹配到的字符串在整个字符串的开始位置
			int endIndex = matcher.end();// 匹配到的字符串在整个字符串的结束位置
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("start", startIndex + "");
			map.put("end", endIndex + "");
			map.put("group", matcher.group());
			lists.add(map);
		}
		return lists;
	}
}
