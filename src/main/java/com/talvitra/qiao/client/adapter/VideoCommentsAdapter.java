/*
 * Binds comment maps to rows with an avatar, a nickname and content passed through ExpressionUtil,
 * plus a nested list of replies parsed from the comment's "replyList" value. Clicking the avatar
 * opens either the teacher home page or the personal profile page and passes the whole comment map
 * along. Each field is read with + "", so a missing key shows as the text "null".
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
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ListViewForReplay;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class VideoCommentsAdapter extends RootAdapter<Map> {

	public VideoCommentsAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	private class ViewHolder {
		CircularImageView riCommentsPic;
		TextView tvCommentsName;
		TextView tvCommentsContent;
		LinearLayout llReplay;
		ListViewForReplay lvReplay;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_video_comments, null);
			vh = new ViewHolder();
			vh.riCommentsPic = (CircularImageView) convertView
					.findViewById(R.id.riCommentsPic);
			vh.tvCommentsName = (TextView) convertView
					.findViewById(R.id.tvCommentsName);
			vh.tvCommentsContent = (TextView) convertView
					.findViewById(R.id.tvCommentsContent);
			vh.llReplay = (LinearLayout) convertView.findViewById(R.id.llReplay);
			vh.lvReplay = (ListViewForReplay) convertView.findViewById(R.id.lvReplay);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Map data = getData().get(position);
		BitmapUtil.getIntance(mContext).display(vh.riCommentsPic,
				data.get("headImage") + "");
		vh.tvCommentsName.setText(data.get("nickName") + "");
		vh.tvCommentsContent.setText(ExpressionUtil.getExStr(getContext(), data.get("content") + ""));

		// A new reply adapter is built on every bind. The container is hidden when the parsed list
		// is null or empty, which also hides replies that a recycled row showed for an earlier
		// comment.
		List<Map> datas = ResultUitl.getJSONArrayLists(data.get("replyList") + "");
		if (datas != null && datas.size() > 0) {
			VideoCommentsReplayAdapter mAdapter = new VideoCommentsReplayAdapter(
					getContext(), datas);
			vh.lvReplay.setAdapter(mAdapter);
			vh.llReplay.setVisibility(View.VISIBLE);
		} else {
			vh.llReplay.setVisibility(View.GONE);
		}
		vh.riCommentsPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// isTeacher is compared as text, so only a value that prints as "true" opens
					// the teacher page; anything else, including a missing key, opens the profile
					// page.
					if((data.get("isTeacher") + "").equals("true")){
						IntentUtil.jump(getContext(),
								TeacherHomeActivity.class, data);
					}else{
						IntentUtil.jump(getContext(),
								PersonalProfileActivity.class, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

}
