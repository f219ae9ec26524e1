/*
 * Binds notification maps to item_notify rows using the view holder pattern. The read state
 * chooses one of two icons, the content text goes to NotifyTextParser together with the target
 * TextView and the context, and the creation time is formatted for display. Every view is set on
 * every bind, so recycled rows carry nothing over.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.NotifyTextParser;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

/**
 * Notification rows. state picks the marker icon, content goes through NotifyTextParser and
 * creatime through formatMonthDayTime.
 */
public class NotifyAdapter extends RootAdapter<Map> {

	public NotifyAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_notify,
					null);
			holder = new ViewHolder();
			holder.ivNotifyType = (ImageView) convertView
					.findViewById(R.id.ivNotifyType);
			holder.tvNotifyContent = (TextView) convertView
					.findViewById(R.id.tvNotifyContent);
			holder.tvNotifyTime = (TextView) convertView
					.findViewById(R.id.tvNotifyTime);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map  = getData().get(position);
		// A state of 0 selects notify_noread and any other parsed value selects notify_read. Both
		// branches set the image, so a recycled row's icon is always replaced.
		int state = UnitUtil.toInt(""+map.get("state"));
		if(state == 0){
			holder.ivNotifyType.setImageResource(R.drawable.notify_noread);
		}else {
			holder.ivNotifyType.setImageResource(R.drawable.notify_read);
		}
		NotifyTextParser.textParser(""+map.get("content"), holder.tvNotifyContent, getContext());
		
		holder.tvNotifyTime.setText(UnitUtil.formatMonthDayTime(""+map.get("creatime")));
		
		return convertView;
	}

	private class ViewHolder {
		ImageView ivNotifyType;
		TextView tvNotifyContent;
		TextView tvNotifyTime;
	}
}
