/*
 * Highlights every literal occurrence of two names in a reply. textParser strips the HTML and
 * passes the plain text through ExpressionUtil.getExStr into the shared static spannable. It then
 * finds each name's match ranges with getHigh, and lightListener lays a colored, non-underlined
 * clickable span over each range before the text view receives the spannable. lightListener works
 * on the static ss, so it must run only after textParser has assigned it.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplayTextParser {
	private static Pattern namePattern = null, namePattern2 = null;
	
	/**
	 * Assigned anew by each textParser call and read by lightListener while the spans are added.
	 */
	private static SpannableString ss;
	
	/**
	 * name and name2 are matched literally, pattern characters included. Match offsets come from
	 * the HTML-stripped text.
	 */
	public static void textParser(final String replay, final String name,final String name2,TextView tv, Context context){
		
		namePattern = Pattern.compile(Pattern.quote(name));
		namePattern2 = Pattern.compile(Pattern.quote(name2));
		
		String newContent = Html.fromHtml(replay).toString();
		ss = ExpressionUtil.getExStr(context, newContent);
		// getHigh returns an empty list when a name does not occur, so that name adds no spans;
		// ranges for name2 are added after those of name and may overlap them.
		lightListener(getHigh(namePattern,newContent), context);
		lightListener(getHigh(namePattern2,newContent), context);
		tv.setText(ss);
		// LinkMovementMethod is what routes taps to a ClickableSpan's onClick; it is set even
		// though onClick here does nothing.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private static void lightListener(List<HashMap<String, String>> lists,final Context context){
		for(HashMap<String, String> map : lists){
				// The styling lives in updateDrawState, where color and size come from resources
				// and the underline that ClickableSpan draws by default is turned off.
				ClickableSpan cs = new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(context.getResources().getColor(R.color.high_line));
						ds.setTextSize(context.getResources().getDimension(R.dimen.textsize_14));
						ds.setUnderlineText(false);
					}
					@Override
					public void onClick(View widget) {
					}
				};
				// The offsets travel as strings in the map and are parsed back here; end is
				// exclusive, as Matcher.end reports it.
				ss.setSpan(cs, Integer.valueOf(map.get("start")), Integer.valueOf(map.get("end")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	private static List<HashMap<String, String>> getHigh(Pattern pattern,String content){
		 	List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
			Matcher matcher = pattern.matcher(content);
			// Matches never overlap, because find resumes at the previous match's end: name "aa"
			// in "aaaa" gives the ranges 0–2 and 2–4.
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("start", start+"");
				map.put("end", end+"");
				map.put("group", matcher.group());
				lists.add(map);
			}
			return lists;
	}

}
