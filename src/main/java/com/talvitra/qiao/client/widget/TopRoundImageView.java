/*
 * Clips the image to a rectangle whose top two corners are rounded by 6 dp.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上边两个角为圆角的图片
 */
public class TopRoundImageView extends ImageView {

	private final Path mPath = new Path();

	public TopRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = 6 * getResources().getDisplayMetrics().density;
		mPath.reset();
		// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the top corners are rounded; at density 2 the radius is 12 px.
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
