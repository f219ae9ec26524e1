/*
 * Classifies each scroll change by comparing the edges of the last child with the scroll offset
 * and the viewport width. The outcome goes to the optional listener and is cached for the getters.
 * Both flags stay false until the first scroll change.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Reports whether the content is at the left edge, at the right edge or in between, through the
 * listener and isRight()/isMiddle().
 */
public class StarTeacherScrollView extends HorizontalScrollView {

	/**
	 * 是否已经滚动到最右侧
	 */
	private boolean isRight = false;
	/**
	 * True only when neither edge matches. At the left edge both flags are false.
	 */
	private boolean isMiddle = false;

	public boolean isRight() {
		return isRight;
	}

	public boolean isMiddle() {
		return isMiddle;
	}

	public StarTeacherScrollView(Context context) {
		super(context);
	}

	public StarTeacherScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarTeacherScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollListener onScrollListener;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The last child is treated as the scrolled content, so at least one child is required.
		View contentView = getChildAt(getChildCount() - 1);
		// The left edge is tested first, so content that fits the viewport exactly is reported as
		// left, never right.
		if (contentView.getLeft() - getScrollX() == 0) {// 移动到了左侧
			if (onScrollListener != null) {
				onScrollListener.onLeft();
			}
			isMiddle = false;
			isRight = false;
		} else if (contentView.getRight()
				- (getWidth() + getScrollX()) == 0) {// 移动到了最右侧
			// Reached when the content's right edge equals the viewport width plus the scroll
			// offset. For example, 1000 - (400 + 600) = 0.
			if (onScrollListener != null) {
				onScrollListener.onRight();
			}
			isMiddle = false;
			isRight = true;
		} else {
			if (onScrollListener != null) {
				onScrollListener.onScroll();
			}
			isMiddle = true;
			isRight = false;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		public void onRight();

		public void onLeft();

		public void onScroll();
	}
}
