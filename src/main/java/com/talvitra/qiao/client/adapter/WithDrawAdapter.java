/*
 * Lists withdrawal accounts as name and account rows and hands the clicked row's map to a
 * listener. That listener is set through setOnClickWithDrawListener and must be in place before
 * any row is clicked, since the click calls it directly.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;

import java.util.List;
import java.util.Map;

public class WithDrawAdapter extends RootAdapter<Map> {

	private class ViewHolder {
		TextView tvName;
		TextView tvAcounnt;
		LinearLayout llWithDraw;
	}

	public WithDrawAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater()
					.inflate(R.layout.item_withdraw, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			vh.tvAcounnt = (TextView) convertView
					.findViewById(R.id.tvAcounnt);
			vh.llWithDraw = (LinearLayout) convertView
					.findViewById(R.id.llWithDraw);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map item = getData().get(position);
		vh.tvName.setText(item.get("name") + "");
		vh.tvAcounnt.setText(item.get("account") + "");
		// The handler sits on the inner llWithDraw layout, so only clicks inside it count; the map
		// captured for this bind is passed as it is.
		vh.llWithDraw.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mOnClickListener.doOnClickListener(item);
			}
			
		});
		return convertView;
	}

	/**
	 * 定义点击事件的接口
	 * 
	 */
	public interface OnClickWithDrawListener {
		void doOnClickListener(Map item);
	}

	/**
	 * Null until setOnClickWithDrawListener runs.
	 */
	private OnClickWithDrawListener mOnClickListener = null;

	public void setOnClickWithDrawListener(OnClickWithDrawListener onClickListener) {
		mOnClickListener = onClickListener;
	}
}
