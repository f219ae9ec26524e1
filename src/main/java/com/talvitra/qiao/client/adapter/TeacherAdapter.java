/*
 * Shows teacher list rows from maps using the view holder pattern: an avatar loaded through
 * BitmapUtil, the nickname, an optional brief, and the lesson and student counts. Tapping a row
 * opens TeacherHomeActivity through IntentUtil.jump and passes the row's whole map along.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class TeacherAdapter extends RootAdapter<Map> {
	
	public TeacherAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.item_teacher_list, null);
			holder = new ViewHolder();
			holder.ivTeacher = (CircularImageView) convertView.findViewById(R.id.ivTeacher);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvPlayNum = (TextView) convertView.findViewById(R.id.tvPlayNum);
			holder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture it.
		final Map data = getData().get(position);

		BitmapUtil.getIntance(mContext).display(holder.ivTeacher, ""+data.get("headimage"));
		holder.tvName.setText(""+data.get("nickname"));
		
		// Only an empty brief hides the text. Because the value is built with "" + get, a missing
		// or null teacherbrief becomes "null", which is not empty and is shown.
		String content = ""+data.get("teacherbrief");
		if(TextUtils.isEmpty(content)){
			holder.tvContent.setVisibility(View.GONE);
		}else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(content);
		}
		
		holder.tvPlayNum.setText(""+data.get("lessonnum"));
		holder.tvGroup.setText(""+data.get("studentnum"));
		
		// The listener is replaced on every bind because it captures this position's map, which
		// changes when the row view is recycled.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.jump(getContext(), TeacherHomeActivity.class,data);
				
			}
		});

		return convertView;
	}

	private class ViewHolder {
		CircularImageView ivTeacher;
		TextView tvName;
		TextView tvContent;
		TextView tvPlayNum;
		TextView tvGroup;
		
	}
}
