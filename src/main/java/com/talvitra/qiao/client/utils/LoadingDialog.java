/*
 * A non-cancelable AlertDialog that shows a loading message from dialog_loading, falling back to
 * the R.string.wait text when the given message is null or empty.
 */
package com.talvitra.qiao.client.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

public class LoadingDialog extends AlertDialog {
	private String message = null;
	private TextView tvLoading;

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		setMessge(context, message);
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		setMessge(context, message);
	}

	private void setMessge(Context context, String message) {
		if (TextUtils.isEmpty(message)) {
			this.message = context.getResources().getString(R.string.wait);
		} else {
			this.message = message;
		}
		// Back presses and outside taps do not close it, so it has to be dismissed in code.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(message);
	}

	public void setText(String message) {
		this.message = message;
		// tvLoading is bound in onCreate, so setText works only after the dialog has been shown
		// once.
		tvLoading.setText(this.message);
	}

	public void setText(int resId) {
		setText(getContext().getResources().getString(resId));
	}
}
