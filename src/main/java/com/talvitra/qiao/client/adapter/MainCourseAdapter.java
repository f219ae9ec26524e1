/*
 * Shows one row per main course, with a circular image loaded from "mpic" and the course name.
 * Tapping a row records it as selected in CourseUtil and opens CourseListActivity with that row's
 * map.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.course.CourseListActivity;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class MainCourseAdapter extends RootAdapter<Map>
{
	
	public MainCourseAdapter(Context context, List<Map> data)
	{
		super(context, data);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_main_course, null);
			vh.ivMainCourse = (CircularImageView) convertView.findViewById(R.id.ivMainCourse);
			vh.tvMainCourse = (TextView) convertView.findViewById(R.id.tvMainCourse);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		BitmapUtil.getIntance(mContext).display(vh.ivMainCourse, data.get("mpic") + "");
		vh.tvMainCourse.setText(data.get("name") + "");
		// The listener is set again on every bind, so a recycled view opens the course at its
		// current position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The selection is stored before the jump, so it is already recorded when
				// CourseListActivity starts.
				setCheck(position);
				IntentUtil.jump(getContext(), CourseListActivity.class, data);
			}
		});
		return convertView;
	}
	
	private class ViewHolder
	{
		CircularImageView	ivMainCourse;
		TextView		tvMainCourse;
	}
	
	/**
	 * 设置选中
	 */
	private void setCheck(int pos)
	{
		// Stores a one-based index: tapping the first row (position 0) records 1, and position 4
		// records 5.
		CourseUtil.setSelect(pos + 1);
	}
}
