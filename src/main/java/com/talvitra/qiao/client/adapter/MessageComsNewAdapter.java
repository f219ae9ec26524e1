/*
 * Binds message-conversation maps to rows showing the sender's head image, nickname, content, a
 * month-day time formatted from "creatime" and the "newcount" value on the right. Row views are
 * reused through a ViewHolder kept in the view's tag.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.widget.CircularImageView;

import java.util.List;
import java.util.Map;

public class MessageComsNewAdapter extends RootAdapter<Map>
{
	public MessageComsNewAdapter(Context context, List<Map> data)
	{
		super(context, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		// Views are looked up once per inflated row and kept in the tag; later binds only replace
		// their contents.
		if(convertView == null)
		{
			convertView = getInflater().inflate(R.layout.item_message_coms_new, null);
			vh = new ViewHolder();
			vh.civMCNHead = (CircularImageView) convertView.findViewById(R.id.civMCNHead);
			vh.tvMCNName = (TextView) convertView.findViewById(R.id.tvMCNName);
			vh.tvMCNContent = (TextView) convertView.findViewById(R.id.tvMCNContent);
			vh.tvMCNTime = (TextView) convertView.findViewById(R.id.tvMCNTime);
			vh.tvMCNRigthContent = (TextView) convertView.findViewById(R.id.tvMCNRigthContent);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Each value is joined with "", so a missing key shows the text "null" instead of
		// throwing.
		Map data = getData().get(position);
		BitmapUtil.getIntance(mContext).display(vh.civMCNHead, data.get("headimage") + "");
		vh.tvMCNName.setText(data.get("nickname") + "");
		vh.tvMCNContent.setText(data.get("content") + "");
		vh.tvMCNTime.setText(UnitUtil.formatMonthDayTime(data.get("creatime") + ""));
		// The count is shown exactly as given; a zero is displayed, not hidden.
		vh.tvMCNRigthContent.setText(data.get("newcount") + "");
		return convertView;
	}
	
	private class ViewHolder
	{
		CircularImageView	civMCNHead;
		TextView			tvMCNName;
		TextView			tvMCNContent;
		TextView			tvMCNTime;
		TextView			tvMCNRigthContent;
	}
}
