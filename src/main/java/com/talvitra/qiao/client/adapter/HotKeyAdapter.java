/*
 * Shows hot search keywords from each map's "name" and sends a tap to one of two screens by the
 * row's numeric "type". Type 0 opens HotSubjectActivity with the row's map after adding a "hotId"
 * entry to it; any other type opens HotKeyActivity with no data.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.homepage.HotKeyActivity;
import com.talvitra.qiao.client.homepage.HotSubjectActivity;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class HotKeyAdapter extends RootAdapter<Map> {
	
	public HotKeyAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_hot_key, null);
			vh = new ViewHolder();
			vh.tvHotKey = (TextView) convertView.findViewById(R.id.tvHotKey);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		String title = data.get("name") + "";
		vh.tvHotKey.setText(title);
		// type is parsed once per bind and captured by the listener, so a later change to the
		// map's "type" is seen only after the row is bound again.
		final int type = UnitUtil.toInt(data.get("type") + "");
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 0) {
					// This put changes the shared map itself, so the entry stays in the data list
					// after the jump.
					data.put("hotId", "hotId");
					IntentUtil.jump(getContext(), HotSubjectActivity.class, data);
				}
				else IntentUtil.jump(getContext(), HotKeyActivity.class);
			}
		});
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvHotKey;
	}
}
