/*
 * Reads and sets brightness for the activity's own window only, mapping the 0-255 scale onto the
 * window's 0-1 float.
 */
package com.talvitra.qiao.client.videoplay;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 当前窗口的亮度，0-255
 */
public class LightnessController {

	/**
	 * 窗口未设置亮度时取系统亮度
	 */
	public static int getLightness(Activity act) {
		float b = act.getWindow().getAttributes().screenBrightness;
		// A negative value means the window follows the system setting. A value of 0.5 gives
		// Math.round(127.5) = 128.
		if (b >= 0) {
			return Math.round(b * 255);
		}
		return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * 超出范围的值取 1 或 255
	 */
	public static void setLightness(Activity act, int value) {
		value = Math.max(1, Math.min(255, value));
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// 128 becomes about 0.502, and setAttributes applies it to the window.
		lp.screenBrightness = value / 255f;
		act.getWindow().setAttributes(lp);
	}
}
