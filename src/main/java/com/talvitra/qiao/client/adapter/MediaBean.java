/*
 * Holds one item for the media grid and cannot be changed once built. Equality and hash depend
 * only on the path, so two beans for the same file match in lists and sets even when their
 * thumbnails differ.
 */
package com.talvitra.qiao.client.adapter;

import android.graphics.Bitmap;

/**
 * 媒体选择页的一项：type 1 为视频（显示 mBitmap 缩略图），其他为图片。按路径判断相同
 */
public class MediaBean {

	private int type;
	private Bitmap mBitmap;
	private String path;

	public MediaBean(int type, Bitmap mBitmap, String path) {
		this.type = type;
		this.mBitmap = mBitmap;
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MediaBean && path.equals(((MediaBean) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
