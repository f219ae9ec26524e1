/*
 * Backs a dialog grid of course titles whose highlight follows each map's "titlecheck" flag.
 * getView paints each cell from that flag and from "titlekeys". Callers choose a cell through the
 * public setCheck, which rewrites the flags across the shared data list and triggers a redraw.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;

import java.util.List;
import java.util.Map;

public class CourseDialogAdapter extends RootAdapter<Map> {
	
	public CourseDialogAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_course_dialog_grid, null);
			vh.tvCourseDialog = (TextView) convertView.findViewById(R.id.tvCourseDialog);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map data = getData().get(position);
		// The cast unboxes, so every row needs a Boolean "titlecheck"; a missing one throws. A true
		// flag sets the highlight and a false one clears it from a reused view.
		if ((Boolean) data.get("titlecheck"))
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.course_item_check));
		else
			convertView.setBackgroundResource(0);
		vh.tvCourseDialog.setText(data.get("titlekeys") + "");
		return convertView;
	}

	/**
	 * Exactly one row ends with "titlecheck" true, because every flag is cleared before pos is
	 * set; for pos 2 of four rows the flags become false, false, true, false. An out-of-range pos
	 * throws after the flags were already cleared.
	 */
	public void setCheck(int pos) {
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
		TextView tvCourseDialog;
	}
}
