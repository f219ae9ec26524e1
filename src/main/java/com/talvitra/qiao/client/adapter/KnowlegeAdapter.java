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

/**
 * Knowledge item list. Taps broadcast either the row or its first exercise on the
 * "com.talvitra.qiao.client.knowlege" action. "method" 1 or 0 tells the receiver which was sent.
 */
public class KnowlegeAdapter extends RootAdapter<Map> {
	/**
	 * Holds the first exercise of the row bound most recently; it is shared by all rows.
	 */
	private Map xiTiDatas = null;

	public KnowlegeAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_knowlege, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvXiTiName = (TextView) convertView.findViewById(R.id.tvXiTiName);
			vh.llXiTi = (LinearLayout) convertView.findViewById(R.id.llXiTi);
			vh.llAccessory = (LinearLayout) convertView.findViewById(R.id.llAccessory);
			vh.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			vh.vXiTi = convertView.findViewById(R.id.vXiTi);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Any exception during binding is printed, and the view is returned partly bound.
		try {
			final Map data = getData().get(position);
			vh.tvName.setText("" + data.get("name"));
			// The exercise views show only for a row with a first exercise.
			vh.llXiTi.setVisibility(View.GONE);
			vh.vXiTi.setVisibility(View.GONE);
			if (data.containsKey("exercises")) {
				// Only the first entry of the "exercises" JSON array is shown. A null or empty
				// list leaves the exercise views hidden.
				List<Map> xiTiList = ResultUitl.getJSONArrayLists("" + data.get("exercises"));
				if (xiTiList != null && xiTiList.size() > 0) {
					xiTiDatas = xiTiList.get(0);
					if (xiTiDatas != null) {
						vh.llXiTi.setVisibility(View.VISIBLE);
						vh.vXiTi.setVisibility(View.VISIBLE);
						// each row keeps its own exercise; the field is overwritten by later rows
						final Map itemXiTi = xiTiDatas;
						vh.tvXiTiName.setText(itemXiTi.get("name") + "");
						vh.llXiTi.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Method 0 marks an exercise broadcast. This put changes the
								// exercise map itself.
								itemXiTi.put("method", 0);
								// 发送广播数据
								SendBroadUtil.sendBroadcast(mContext, "com.talvitra.qiao.client.knowlege", itemXiTi);
							}
						});
					}
				}
			}
			// "open" defaults to false when absent. When present it must be a Boolean, or the cast
			// throws and the catch below takes over.
			boolean open = false;
			if (data.containsKey("open"))
				open = (Boolean) data.get("open");
			if (open) {
				vh.tvName.setTextColor(getContext().getResources().getColor(R.color.btn_login_nor));
				vh.ivPic.setImageResource(R.drawable.knowlege_play_pre);
			} else {
				vh.tvName.setTextColor(getContext().getResources().getColor(R.color.kownlege_item_text));
				vh.ivPic.setImageResource(R.drawable.knowlege_play_nor);
			}
			vh.llAccessory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Method 1 marks a broadcast of the item itself. The put stays on the shared
					// row map.
					data.put("method", 1);
					// 发送广播数据
					SendBroadUtil.sendBroadcast(mContext, "com.talvitra.qiao.client.knowlege", data);
					// 修改播放
					updateItem(position, false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvXiTiName;
		View vXiTi;
		LinearLayout llAccessory, llXiTi;
		ImageView ivPic;
	}
}
