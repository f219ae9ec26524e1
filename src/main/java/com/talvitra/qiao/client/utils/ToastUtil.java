/*
 * Shows short toasts in three placements: at a top-left offset, centred, or shifted by margins.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtil {

	private final static int SHOW_TIME = Toast.LENGTH_SHORT;

	/**
	 * X and Y are offsets from the top-left corner, because the gravity is LEFT|TOP.
	 */
	public static void show(Context context, String showString, int X, int Y) {
		Toast toast = Toast.makeText(context, showString, SHOW_TIME);
		toast.setGravity(Gravity.LEFT | Gravity.TOP, X, Y);
		toast.show();
	}

	/**
	 * Only this variant skips null or empty text. It also catches any exception from building or
	 * showing the toast and prints it instead.
	 */
	public static void show(Context context, String showString) {
		try {
			if (showString != null && !"".equals(showString)) {
				Toast toast = Toast.makeText(context, showString, SHOW_TIME);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Margins are fractions of the container size, so 0.1f shifts the toast by a tenth of the
	 * width or height.
	 */
	public static void show(Context context, float x, float y, String showString) {
		Toast toast = Toast.makeText(context, showString, SHOW_TIME);
		toast.setMargin(x, y);
		toast.show();
	}
}
