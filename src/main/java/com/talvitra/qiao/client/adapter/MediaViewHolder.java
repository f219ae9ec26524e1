/*
 * Caches one row's child views by id, so each findViewById runs at most once per row. Its chained
 * setters cast the found view to ImageView.
 */
package com.talvitra.qiao.client.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

/**
 * CommonAdapter 一行的控件缓存
 */
public class MediaViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	public MediaViewHolder(View convertView) {
		mConvertView = convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public MediaViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public MediaViewHolder setImageBitmap(int viewId, Bitmap bm) {
		((ImageView) getView(viewId)).setImageBitmap(bm);
		return this;
	}

	/**
	 * 本地图片按约 200 像素边长缩小后显示
	 */
	public MediaViewHolder setImageByUrl(int viewId, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills in outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The sample size is the longer side divided by 200, with a floor of 1. A 1600x1200 photo
		// gives 8 and decodes at about 200x150. When the bounds pass cannot read the file, the
		// sizes are not positive and the max keeps the value at 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 200);
		opts.inJustDecodeBounds = false;
		((ImageView) getView(viewId)).setImageBitmap(BitmapFactory.decodeFile(path, opts));
		return this;
	}
}
