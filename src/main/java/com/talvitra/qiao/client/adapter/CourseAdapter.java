/*
 * Binds a list of course maps to rows that each show an image resource and a title. getView reuses
 * row views through a tagged holder and reads the "imagekeys" and "titlekeys" entries. It attaches
 * a click listener that first marks the tapped row as the only checked one via setCheck, then
 * opens CourseListActivity with that row's map. setCheck changes the data list shared with
 * RootAdapter in place.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.course.CourseListActivity;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.util.List;
import java.util.Map;

public class CourseAdapter extends RootAdapter<Map> {
	
	public CourseAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_course, null);
			vh.ivCourse = (ImageView) convertView.findViewById(R.id.ivCourse);
			vh.tvCourse = (TextView) convertView.findViewById(R.id.tvCourse);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		// The cast unboxes, so each map needs an Integer "imagekeys" holding a drawable resource
		// id; a missing entry throws.
		int id = (Integer) data.get("imagekeys");
		String title = (String) data.get("titlekeys");
		vh.ivCourse.setBackgroundResource(id);
		vh.tvCourse.setText(title);
		// A new listener per bind replaces the old one, so a reused view always acts on the map of
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setCheck(position);
				IntentUtil.jump(getContext(), CourseListActivity.class, data);
			}
		});
		return convertView;
	}
	
	/**
	 * Clears "titlecheck" on every row, then sets it on pos and refreshes the list, so for three
	 * rows and pos 1 the flags end as false, true, false; the set calls put back the same map
	 * objects.
	 */
	private void setCheck(int pos) {
		int size = getData().size();
		for (int i = 0; i < size; i++) {
			Map d = getData().get(i);
			d.put("titlecheck", false);
			getData().set(i, d);
		}
		Map data = getData().get(pos);
		data.put("titlecheck", true);
		getData().set(pos, data);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView tvCourse;
		ImageView ivCourse;
	}
}
