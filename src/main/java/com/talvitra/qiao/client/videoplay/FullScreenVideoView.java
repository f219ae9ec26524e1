/*
 * Measures itself from the video dimensions the caller stores.
 */
package com.talvitra.qiao.client.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 充满父布局的 VideoView（不保持视频比例），尺寸由播放页设置
 */
public class FullScreenVideoView extends VideoView {

	private int videoWidth;
	private int videoHeight;

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
		// Only this setter requests layout, so set the width first.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the stored size only under an UNSPECIFIED spec. Under EXACTLY or
		// AT_MOST it takes the spec size and fills the parent.
		setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
	}
}
