/*
 * Gives the screen size in pixels and converts dp to pixels using the current display metrics.
 */
package com.talvitra.qiao.client.videoplay;

import android.content.Context;

public class DensityUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
