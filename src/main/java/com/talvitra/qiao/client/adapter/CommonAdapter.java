/*
 * Turns a list of items into rows inflated from one layout and caches each row's MediaViewHolder
 * in the row's tag, so recycled rows skip view lookups and subclasses only fill the holder in
 * convert.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talvitra.qiao.client.root.RootAdapter;

import java.util.List;

/**
 * 每行由 itemLayoutId 生成，子类在 convert 中绑定数据
 */
public abstract class CommonAdapter<T> extends RootAdapter<T> {

	private int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		super(context, mDatas);
		this.mItemLayoutId = itemLayoutId;
	}

	public abstract void convert(MediaViewHolder helper, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder;
		if (convertView == null) {
			// Here parent only supplies layout parameters. The list adds the row itself, so the
			// row must not be attached at this point.
			convertView = getInflater().inflate(mItemLayoutId, parent, false);
			holder = new MediaViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MediaViewHolder) convertView.getTag();
		}
		convert(holder, getItem(position));
		return convertView;
	}
}
