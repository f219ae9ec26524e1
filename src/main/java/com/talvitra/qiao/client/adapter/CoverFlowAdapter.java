/*
 * Feeds a cover-flow of teacher cards, each with an avatar and a nickname. Unlike the holder-based
 * adapters, it inflates and fills one view per map up front in the constructor and keeps them in
 * views. getView ignores convertView, returns the prebuilt view for the position, and sets a click
 * listener that opens TeacherHomeActivity with that map.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CoverFlowAdapter extends RootAdapter<Map> {
	/**
	 * Indexed in step with the data list given to the constructor; empty when that list is null or
	 * empty.
	 */
	private List<View> views =  new ArrayList<View>();
	public CoverFlowAdapter(Context context, List<Map> data) {
		super(context, data);
		if(data!=null&&data.size()>0){
			int size = data.size();
			for (int i = 0; i < size; i++) {
				View v = getInflater().inflate(R.layout.item_coverflow, null);
				ImageView ivCoverFlow = (ImageView) v.findViewById(R.id.ivCoverFlow);
				TextView tvName = (TextView) v.findViewById(R.id.tvName);
				Map item = data.get(i);
				BitmapUtil.getIntance(mContext).display(ivCoverFlow, item.get("headimage") + "");
				tvName.setText(item.get("nickname") + "");
				views.add(v);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up by position, so position must be below the count of views built in
		// the constructor.
		final View itemView = views.get(position);
		final Map data = getData().get(position);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.jump(getContext(), TeacherHomeActivity.class, data);
			}
		});
		return itemView;
	}
}
