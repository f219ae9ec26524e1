/*
 * A vertical LinearLayout that builds one child per adapter item instead of recycling rows.
 * setAdapter removes the existing children and fills them again, giving each row the click
 * listener stored at that moment.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ListViewForReplay extends LinearLayout {

	private BaseAdapter adapter;
	private OnClickListener onClickListener = null;

	public ListViewForReplay(Context context) {
		super(context);
	}

	public ListViewForReplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fillLinearLayout() {

		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is created fresh with no convertView or parent; an empty adapter leaves the
			// layout empty.
			View v = adapter.getView(i, null, null);
			setOrientation(VERTICAL);
			v.setOnClickListener(onClickListener);
			addView(v, i);
		}
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		removeAllLayout();
		fillLinearLayout();
	}

	public void removeAllLayout() {
		removeAllViewsInLayout();
	}
	
	public View.OnClickListener getOnclickListner() {
		return this.onClickListener;
	}

	/**
	 * Rows already built keep the old listener, so set this before setAdapter.
	 */
	public void setOnclickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
