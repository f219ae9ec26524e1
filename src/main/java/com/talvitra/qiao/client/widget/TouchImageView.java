/*
 * Image view that scales its content with a pinch around the fingers' focal point, while a
 * one-finger tap still goes through normal click handling.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可两指缩放的图片；单击仍交给 OnClickListener
 */
public class TouchImageView extends ImageView {

	private final ScaleGestureDetector mDetector;
	private boolean mScaled;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// 从当前显示的矩阵出发缩放，首次缩放前仍按布局的 scaleType 显示
				Matrix m = new Matrix(getImageMatrix());
				// The factor is relative to the previous event, so steps compound: 1.1 twice gives
				// 1.21.
				m.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(m);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, including those later withheld from ImageView.
		mDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts out unscaled.
			mScaled = false;
		}
		if (!mScaled && event.getPointerCount() > 1) {
			// 两指缩放不算单击：取消已开始的按下
			mScaled = true;
			// A copy with ACTION_CANCEL clears ImageView's pressed state, and the copy is recycled
			// right after.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Once a second finger appears, the rest of the gesture is consumed here and never reaches
		// ImageView, so lifting the fingers cannot trigger a click.
		return mScaled || super.onTouchEvent(event);
	}
}
