/*
 * Binds comment maps to rows showing the commenter's head image, nickname, the target "name",
 * content and publish date. When replies are present, a row also gets a nested reply list built
 * from the "replyList" JSON string. Reply-button taps are not handled here; they pass the row's
 * map to the BtnOnClickListener given through setBtnReplayListener.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ListViewForReplay;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class MyCommentsAdapter extends RootAdapter<Map>
{
	/**
	 * Must be set through setBtnReplayListener before any reply tap, since the click calls it
	 * without a null check.
	 */
	private BtnOnClickListener mOnClickListener = null;
	
	public MyCommentsAdapter(Context context, List<Map> data)
	{
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView == null)
		{
			convertView = getInflater().inflate(R.layout.item_my_comments, null);
			vh = new ViewHolder();
			vh.riCommentsPic = (CircularImageView) convertView.findViewById(R.id.riCommentsPic);
			vh.tvCommentsName = (TextView) convertView.findViewById(R.id.tvCommentsName);
			vh.tvCommentsToName = (TextView) convertView.findViewById(R.id.tvCommentsToName);
			vh.tvCommentsContent = (TextView) convertView.findViewById(R.id.tvCommentsContent);
			vh.tvCommentsTime = (TextView) convertView.findViewById(R.id.tvCommentsTime);
			vh.btnReplay = (Button) convertView.findViewById(R.id.btnReplay);
			vh.llReplay = (LinearLayout) convertView.findViewById(R.id.llReplay);
			vh.lvReplay = (ListViewForReplay) convertView.findViewById(R.id.lvReplay);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Final so the reply listener below captures this row's map.
		final Map item = getData().get(position);
		BitmapUtil.getIntance(mContext).display(vh.riCommentsPic, item.get("headImage") + "");
		vh.tvCommentsName.setText(item.get("nickName") + "");
		vh.tvCommentsToName.setText(item.get("name") + "");
		vh.tvCommentsContent.setText(item.get("content") + "");
		vh.tvCommentsTime.setText(item.get("publishDate") + "");
		// 配置回复列表
		List<Map> datas = ResultUitl.getJSONArrayLists(item.get("replyList") + "");
		// A new VideoCommentsReplayAdapter is made on each bind that has replies; rows without
		// replies hide the whole reply area, so a recycled view shows no stale replies.
		if(datas != null && datas.size() > 0)
		{
			VideoCommentsReplayAdapter mAdapter = new VideoCommentsReplayAdapter(getContext(), datas);
			vh.lvReplay.setAdapter(mAdapter);
			vh.llReplay.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.llReplay.setVisibility(View.GONE);
		}
		//回复按钮监听
		vh.btnReplay.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Passes the comment map itself, so the callback receives every field of the
				// tapped comment.
				mOnClickListener.doOnClickListener(item);
			}
		});
		return convertView;
	}
	
	private class ViewHolder
	{
		CircularImageView	riCommentsPic;
		TextView			tvCommentsName;
		TextView			tvCommentsToName;
		TextView			tvCommentsContent;
		TextView			tvCommentsTime;
		Button				btnReplay;
		LinearLayout		llReplay;
		ListViewForReplay	lvReplay;
	}
	
	public interface BtnOnClickListener
	{
		/**
		 * 回复按钮点击回调
		 */
		public void doOnClickListener(Map item);
	}
	
	/**
	 * Replaces any earlier listener; only one is kept for all rows.
	 */
	public void setBtnReplayListener(BtnOnClickListener onClickListener)
	{
		mOnClickListener = onClickListener;
	}
}
