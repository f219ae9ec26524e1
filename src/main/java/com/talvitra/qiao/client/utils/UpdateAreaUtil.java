/*
 * Shows a bottom popup list of area names and reports the tapped area's id and name. The
 * constructor builds the list and the popup once. setOnItemListeners must be called before any
 * tap, and showCameraDialog opens the popup.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talvitra.qiao.client.R;

/**
 * 选择地区的弹窗：地区名与其 id 来自 R.array.area_names / R.array.area_ids（同序）
 */
public class UpdateAreaUtil {

	private PopupWindow ppArea;
	private OnItemAreaListener mListener;

	public UpdateAreaUtil(Activity act) {
		final String[] names = act.getResources().getStringArray(R.array.area_names);
		final String[] ids = act.getResources().getStringArray(R.array.area_ids);
		ListView lv = new ListView(act);
		lv.setBackgroundColor(Color.WHITE);
		lv.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ppArea.dismiss();
				// The popup closes before the listener runs. Names and ids are paired by position,
				// so the ids array must be at least as long as the names array.
				mListener.updateArea(ids[position], names[position]);
			}
		});
		// Full width and half the screen height in pixels, for example 400 px on an 800 px tall
		// screen.
		ppArea = new PopupWindow(lv, LayoutParams.MATCH_PARENT, act.getResources().getDisplayMetrics().heightPixels / 2);
		ppArea.setBackgroundDrawable(new ColorDrawable(0x90000000));
		// With a background set, a touch outside closes the popup; because it is focusable, it
		// also takes key events such as back.
		ppArea.setOutsideTouchable(true);
		ppArea.setFocusable(true);
		ppArea.setAnimationStyle(R.style.popuStyle);
	}

	public interface OnItemAreaListener {
		void updateArea(String id, String areaName);
	}

	public void setOnItemListeners(OnItemAreaListener listener) {
		mListener = listener;
	}

	public void showCameraDialog(View anchor) {
		ppArea.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
