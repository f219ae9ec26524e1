/*
 * Hides the soft keyboard for the window that holds the given view, using that view's window token
 * and no flags.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

	// 隐藏软键盘
	public static void hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
