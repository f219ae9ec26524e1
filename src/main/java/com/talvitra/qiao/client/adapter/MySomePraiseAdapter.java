/*
 * Fills each list row from one map per item using the item_my_some_praise layout, showing a
 * thumbnail loaded through BitmapUtil, the name, a fixed label followed by the formatted
 * operatetime, the duration converted to text by VerifyUtil.getTime, and lovenum as the count.
 * Rows use the view holder pattern: a new row is inflated and has its child views looked up once,
 * and a recycled row is only rebound.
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
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.widget.TopRoundImageView;

import java.util.List;
import java.util.Map;

public class MySomePraiseAdapter extends RootAdapter<Map> {

	public MySomePraiseAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_some_praise,
					null);
			holder.ivPicture = (TopRoundImageView) convertView
					.findViewById(R.id.ivPicture);
			holder.tvChineseName = (TextView) convertView
					.findViewById(R.id.tvChineseName);
			holder.tvEngliseName = (TextView) convertView
					.findViewById(R.id.tvEngliseName);
			holder.tvSomePraise = (TextView) convertView
					.findViewById(R.id.tvSomePraise);
			holder.tvLearnTime = (TextView) convertView
					.findViewById(R.id.tvLearnTime);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every value is read as "" + map.get(...), so a missing key or a null value becomes the
		// text "null" instead of throwing.
		Map map = getData().get(position);
		BitmapUtil.getIntance(mContext).display(holder.ivPicture,
				"" + map.get("thumbnail"));
		holder.tvChineseName.setText("" + map.get("name"));
		holder.tvEngliseName.setText("发布于 "
				+ UnitUtil.formatDay("" + map.get("operatetime")));
		holder.tvLearnTime.setText(VerifyUtil.getTime(""+map.get("duration")));
		holder.tvSomePraise.setText(""+map.get("lovenum"));

		return convertView;
	}

	/**
	 * Stored in the row's tag when the row is first inflated, so a reused row can skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		TopRoundImageView ivPicture;
		TextView tvChineseName;
		TextView tvEngliseName;
		TextView tvSomePraise;
		TextView tvLearnTime;

	}

}
