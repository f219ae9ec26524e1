/*
 * Renders course comment rows: a round avatar, nickname, reply title, content and creation time,
 * all read from string-keyed maps. getView reuses views through a tagged holder and adds no click
 * handling, so the rows are display only.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class CourseCommentsAdapter extends RootAdapter<Map> {
	
	public CourseCommentsAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_course_comments, null);
			vh.ivCouCom = (CircularImageView) convertView.findViewById(R.id.ivCouCom);
			vh.tvCCName = (TextView) convertView.findViewById(R.id.tvCCName);
			vh.tvCCTitle = (TextView) convertView.findViewById(R.id.tvCCTitle);
			vh.tvCCContent = (TextView) convertView.findViewById(R.id.tvCCContent);
			vh.tvCCTime = (TextView) convertView.findViewById(R.id.tvCCTime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map data = getData().get(position);
		// Each value becomes text through + "", so a missing key shows as the string "null"
		// instead of throwing; the same holds for the fields below.
		BitmapUtil.getIntance(mContext).display(vh.ivCouCom, data.get("headimage") + "");
		vh.tvCCName.setText(data.get("nickname") + "");
		// The "bobj" value goes through ResultUitl.getReplayName, and the content through
		// ExpressionUtil.getExStr with the context, before display.
		vh.tvCCTitle.setText(ResultUitl.getReplayName(data.get("bobj") + ""));
		vh.tvCCContent.setText(ExpressionUtil.getExStr(mContext, data.get("content") + ""));
		// The raw "creatime" string is passed to UnitUtil.formatDate.
		vh.tvCCTime.setText(UnitUtil.formatDate(data.get("creatime") + ""));
		return convertView;
	}

	private class ViewHolder {
		CircularImageView ivCouCom;
		TextView tvCCName, tvCCTitle, tvCCContent, tvCCTime;
	}
}
