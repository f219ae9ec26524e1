/*
 * Binds a list of knowledge-point maps to rows that show the item name, an optional exercise entry
 * and a play icon with a text color chosen by the item's "open" flag. The exercise entry comes
 * from the first element of the item's "exercises" JSON array. Taps do not navigate directly. Both
 * the exercise row and the accessory area send a broadcast with action
 * "com.talvitra.qiao.client.knowlege", carrying a map whose "method" key is 0 for the exercise and
 * 1 for playback.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SendBroadUtil;

import java.util.List;
import java.util.Map;

public class KnowlegeTitleAdapter extends RootAdapter<Map>
{
	/**
	 * Holds the first exercise of the most recently bound row; every bind overwrites it, so click
	 * handlers read a local copy instead.
	 */
	private Map xiTiDatas = null;
	
	public KnowlegeTitleAdapter(Context context, List<Map> data)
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
			convertView = getInflater().inflate(R.layout.item_knowlege_title, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvXiTiName = (TextView) convertView.findViewById(R.id.tvXiTiName);
			vh.llXiTi = (LinearLayout) convertView.findViewById(R.id.llXiTi);
			vh.llAccessory = (LinearLayout) convertView.findViewById(R.id.llAccessory);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		// Any failure while binding is printed, and the view is still returned with whatever was
		// set before it; a non-Boolean "open" value raising ClassCastException is one such
		// failure.
		try
		{
			final Map data = getData().get(position);
			vh.tvName.setText("" + data.get("name"));
			// 配置习题按钮
			// The exercise row shows only for a row with a first exercise.
			vh.llXiTi.setVisibility(View.GONE);
			if(data.containsKey("exercises"))
			{
				List<Map> xiTiList = ResultUitl.getJSONArrayLists("" + data.get("exercises"));
				if(xiTiList != null && xiTiList.size() > 0)
				{
					xiTiDatas = xiTiList.get(0);// 只有一个习题
					if(xiTiDatas != null)
					{
						vh.llXiTi.setVisibility(View.VISIBLE);
						// Copied into a final local so each listener keeps the exercise of its own
						// row after later binds overwrite the shared field.
						final Map xiTi = xiTiDatas;
						vh.tvXiTiName.setText("" + xiTiDatas.get("name"));
						// 习题点击事件
						vh.llXiTi.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// Writes into the exercise map itself, so the "method" entry stays
								// in the adapter's data after the broadcast.
								xiTi.put("method", 0);// 广播习题
								SendBroadUtil.sendBroadcast(mContext, "com.talvitra.qiao.client.knowlege", xiTi);
							}
						});
					}
				}
			}
			// 判断播放状态
			boolean open = false;
			if(data.containsKey("open"))
			{
				// A row without the "open" key stays in the not-playing state.
				open = (Boolean) data.get("open");
			}
			if(open)// 播放状态
			{
				vh.tvName.setTextColor(getContext().getResources().getColor(R.color.btn_login_nor));
				vh.ivPic.setImageResource(R.drawable.knowlege_play_pre);
			}
			else
			{
				vh.tvName.setTextColor(getContext().getResources().getColor(R.color.white));
				vh.ivPic.setImageResource(R.drawable.knowlege_play_nor);
			}
			vh.llAccessory.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Like the exercise click, this puts "method" into the row's own map, so the
					// entry persists in the list data.
					data.put("method", 1);// 广播播放
					SendBroadUtil.sendBroadcast(mContext, "com.talvitra.qiao.client.knowlege", data);
					// After broadcasting, the row at this position is refreshed through updateItem
					// with false.
					updateItem(position, false);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView		tvName;
		LinearLayout	llXiTi;
		TextView		tvXiTiName;
		LinearLayout	llAccessory;
		ImageView		ivPic;
	}
}
