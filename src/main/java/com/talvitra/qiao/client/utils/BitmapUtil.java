/*
 * Wraps one xUtils BitmapUtils loader, with disk caching under SDUtil.bitmapPath(), as a
 * process-wide singleton that loads images into ImageViews.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.widget.ImageView;

import com.talvitra.qiao.client.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * @FileName: BitmapUtil.java
 * @Package: com.talvitra.qiao.client.utils
 */
public class BitmapUtil {

	private static BitmapUtils mBitmapUtils = null;
	private static BitmapUtil mBitmapUtil = null;

	public BitmapUtil(Context mContext) {
		mBitmapUtils = new BitmapUtils(mContext, SDUtil.bitmapPath());
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	/**
	 * Creates the instance on the first call only; later calls return that same instance and
	 * ignore their context.
	 */
	public static BitmapUtil getIntance(Context mContext) {
		if (mBitmapUtil == null) {
			mBitmapUtil = new BitmapUtil(mContext);
		}
		return mBitmapUtil;
	}

	/**
	 * The placeholders are set again on every call because the one shared loader keeps whichever
	 * defaults display or displaySmall set last.
	 */
	public void display(ImageView iv, String path) {
		mBitmapUtils.configDefaultLoadingImage(R.drawable.q_default);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.q_default);
		mBitmapUtils.display(iv, path);
	}

	public void displaySmall(ImageView iv, String path) {
		mBitmapUtils.configDefaultLoadingImage(R.drawable.logo);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.logo);
		mBitmapUtils.display(iv, path);
	}

}
