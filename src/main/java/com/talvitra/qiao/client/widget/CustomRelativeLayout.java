/*
 * Relative layout that forwards every size change, with the old and new width and height, to one
 * optional listener.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化（软键盘弹出、收起）时通知监听者
 */
public class CustomRelativeLayout extends RelativeLayout {

	private KeyboardChangeListener mListener;

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface KeyboardChangeListener {
		void onKeyboardChange(int w, int h, int oldw, int oldh);
	}

	public void setOnKeyboardChangeListener(KeyboardChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Also fires on the first layout, where oldw and oldh are 0.
		if (mListener != null) {
			mListener.onKeyboardChange(w, h, oldw, oldh);
		}
	}
}
