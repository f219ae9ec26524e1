/*
 * Lists hot subjects with a name and a picture loaded from "picurl" through BitmapUtil. Rows reuse
 * views through a tagged holder. A tap opens HotSubjectActivity with the row's whole map and,
 * unlike the type 0 path in HotKeyAdapter, adds no "hotId" entry.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.homepage.HotSubjectActivity;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.util.List;
import java.util.Map;

public class HotSubjectAdapter extends RootAdapter<Map> {

	public HotSubjectAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_hotsubject, null);
			vh = new ViewHolder();
			vh.ivHotSubject = (ImageView) convertView.findViewById(R.id.ivHotSubject);
			vh.tvHotSubjectName = (TextView) convertView.findViewById(R.id.tvHotSubjectName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// final so the click listener can capture this row's map; each rebind installs a new
		// listener, so a recycled view never opens a stale row.
		final Map data = getData().get(position);
		// A missing "name" or "picurl" becomes the string "null" through the concatenation.
		vh.tvHotSubjectName.setText(data.get("name") + "");
		BitmapUtil.getIntance(mContext).display(vh.ivHotSubject, data.get("picurl") + "");
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.jump(mContext, HotSubjectActivity.class, data);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivHotSubject;
		TextView tvHotSubjectName;
	}
}
