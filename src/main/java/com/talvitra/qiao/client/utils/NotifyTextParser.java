/*
 * Renders text that may contain HTML into a TextView and turns the text of each link into a
 * clickable span. textParser strips the markup with Html.fromHtml and gets link entries from
 * UnitUtil.parseHerf on the raw text. getHigh finds each link's content in the plain text, and
 * lightListener attaches one ClickableSpan per range found. Each span routes on the part of the
 * href before '/'. The static isClick flag is shared: a span click sets it, and the TextView's own
 * click listener clears it.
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
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyTextParser {

	private static boolean isClick;

	public static void textParser(final String text,TextView textView,final Context con){

		// Spans are laid over the markup-free text, while the links are parsed from the original
		// text with its markup.
		String newText = Html.fromHtml(text).toString();

		SpannableString ss = new SpannableString(newText);
		final List<HerfUtil> links=UnitUtil.parseHerf(text);

		if(links!=null&&links.size()>0){

			for(int i=0;i<links.size();i++){
				final HerfUtil mHerfUtil=links.get(i);

				final String content=mHerfUtil.getContent();

				final List<HashMap<String,String>> lists= getHigh(content,newText);

				lightListener(lists, con, mHerfUtil, ss);

			}

		}

		textView.setText(ss);
		// Without LinkMovementMethod the TextView would not pass touches on to
		// ClickableSpan.onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// 重置链接点击标记
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClick){
					isClick=false;
				}
			}
		});

	}

	/**
	 * 加入点击和放大的listener
	 * @param lists
	 * @param ss
	 */
	private static void lightListener(final List<HashMap<String,String>> lists,final Context context,
									  final HerfUtil mHerfUtil, SpannableString ss) {

		for(final HashMap<String,String> map:lists){
			ClickableSpan cs =new ClickableSpan(){
				@Override
				public void onClick(View widget) {

					try{
						isClick=true;
						//按 类型/id 拆分
						String[] typeArr=mHerfUtil.getHerf().split("/");
						// The href is split as type/id, so "v/42" gives type "v" and id "42". An
						// href with no '/' gives one element, so typeArr[1] throws and the catch
						// below prints the exception.
						if(typeArr!=null&&typeArr.length>0){
							String type=typeArr[0];
							String id=typeArr[1];

							// Type "v" jumps to WXPayEntryActivity with the id and the tag
							// "notifyPlay". Types "t" and "u" both open TeacherHomeActivity, and
							// any other type does nothing.
							if(type.equals("v")){ // 播放视频
								goVideoPlay(context, id);
							}else if(type.equals("t")){ // 老师动态
								goTeacherHome(context, id);
							}else if(type.equals("u")){  // 用户处理
								goTeacherHome(context, id);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}

				}

				/**
				 * 播放视频
				 * @param context
				 * @param id
				 */
				private void goVideoPlay(Context context, String id) {
					IntentUtil.jump(context, WXPayEntryActivity.class, id, "notifyPlay");
				}

				/**
				 * 老师的动态
				 * @param context
				 * @param id
				 */
				private void goTeacherHome(Context context, String id) {
					Map<String, String> data = new HashMap<String, String>();
					data.put("notifyid", id);
					IntentUtil.jump(context, TeacherHomeActivity.class, data);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Keeps the default link styling, then overrides the colour and size and
					// removes the underline.
					super.updateDrawState(ds);
					//设置颜色
					ds.setColor(context.getResources().getColor(R.color.high_line));
					//设置字体标准的大小
					ds.setTextSize(context.getResources().getDimension(R.dimen.textsize_16));
					ds.setUnderlineText(false);
				}

			};
			// The map's string offsets are parsed back to ints, and the end offset is exclusive.
			ss.setSpan(cs, Integer.valueOf(map.get("start")), Integer.valueOf(map.get("end")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
	}



	/**
	 * Finds only the first occurrence of content, so a later repeat gets no span. For example,
	 * "abc" in "xxabc" gives start 2 and end 5. The returned list always holds exactly one map.
	 */
	private static List<HashMap<String, String>> getHigh(String content,String text) {
		List<HashMap<String,String>> lists=new ArrayList<HashMap<String,String>>();
		int  start=text.indexOf(content);
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("start",start+"");
		map.put("end",(content.length()+start)+"");
		map.put("group",content);
		lists.add(map);
		return lists;
	}

}
