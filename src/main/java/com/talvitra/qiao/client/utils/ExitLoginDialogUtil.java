/*
 * Builds a centred confirmation dialog with cancel and confirm buttons and an optional title, and
 * runs a DoConfirm callback when the user confirms. All setup happens in the constructor. show
 * displays the dialog, and setResult must supply the callback before confirm is tapped.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

public class ExitLoginDialogUtil {

	private DoConfirm mDoResult = null;
	private Dialog dia = null;

	public ExitLoginDialogUtil(Activity mContext, String title) {
		dia = new Dialog(mContext, R.style.dialog_style);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit_login, null);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		// An empty or null title keeps the layout's own text.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		dia.setContentView(v);
		Window win = dia.getWindow();
		WindowManager m = mContext.getWindowManager();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		Display d = m.getDefaultDisplay();
		// Stretches the dialog to the full display width.
		lp.width = d.getWidth();
		win.setAttributes(lp);
		dia.setCanceledOnTouchOutside(false);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the callback before dismissing, so the callback runs while the dialog is
				// still showing.
				mDoResult.result();
				dia.dismiss();
			}
		});
	}

	public void show() {
		dia.show();
	}

	public void setResult(DoConfirm mDoResult) {
		this.mDoResult = mDoResult;
	}

	public interface DoConfirm {
		public void result();
	}
}
