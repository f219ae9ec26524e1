/*
 * Adapter for a grid-style list in which the first position is a separate header row.
 * getItemViewType separates the two kinds of row, and getView inflates recommend_forme for the
 * header and item_main_grid for all other rows. Only the grid rows use the view holder pattern.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.widget.RoundImageView;

import java.util.List;
import java.util.Map;

public class RecommendAdapter extends RootAdapter<Map> {

	public RecommendAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	/**
	 * Position 0 is type 0, the header, and every other position is type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		// The header is inflated again on every call and convertView is ignored, so the header has
		// no holder and its tag is never set.
		if (type == 0) {
			convertView = getInflater().inflate(R.layout.recommend_forme, null);
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getInflater().inflate(R.layout.item_main_grid,
						null);

				holder.ivPicture = (ImageView) convertView
						.findViewById(R.id.ivPicture);
				holder.ivHead = (RoundImageView) convertView
						.findViewById(R.id.ivHead);
				holder.tvChineseName = (TextView) convertView
						.findViewById(R.id.tvChineseName);
				holder.tvEngliseName = (TextView) convertView
						.findViewById(R.id.tvEngliseName);
				holder.seekbar = (ProgressBar) convertView
						.findViewById(R.id.mProgressBar);
				holder.tvLearnState = (TextView) convertView
						.findViewById(R.id.tvLearnState);
				holder.tvLearnTime = (TextView) convertView
						.findViewById(R.id.tvLearnTime);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		return convertView;
	}

	/**
	 * Holds the grid row's child views and is stored in the row's tag on first inflate, so
	 * recycled rows skip the lookups.
	 */
	private class ViewHolder {
		ImageView ivPicture;
		RoundImageView ivHead;
		TextView tvChineseName;
		TextView tvEngliseName;
		ProgressBar seekbar;
		TextView tvLearnState;
		TextView tvLearnTime;

	}
}
