/*
 * Shows a centred dialog that collects a link title and URL and hands them to a DoResult callback.
 * The constructor builds the whole dialog, show displays it and clear empties both fields.
 * setResult must be called before confirm is pressed. Dismissing keeps the typed text, so callers
 * use clear to reset it between uses.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talvitra.qiao.client.R;

public class LinkerDialogUtil {
	private Dialog dia = null;
	private EditText etLinkerTitle, etLinker;
	private DoResult mDoResult = null;

	public LinkerDialogUtil(final Activity mContext) {
		dia = new Dialog(mContext, R.style.dialog_style);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_linker,
				null);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
		etLinkerTitle = (EditText) v.findViewById(R.id.etLinkerTitle);
		etLinker = (EditText) v.findViewById(R.id.etLinker);
		dia.setContentView(v);
		Window win = dia.getWindow();
		WindowManager m = mContext.getWindowManager();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		Display d = m.getDefaultDisplay();
		// Widens the dialog window to the display width; outside taps do not cancel it.
		lp.width = d.getWidth();
		win.setAttributes(lp);
		dia.setCanceledOnTouchOutside(false);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = etLinkerTitle.getText().toString().trim();
				String content = etLinker.getText().toString().trim();
				// Checks run in order and stop at the first failure, each with its own toast, so
				// with both fields empty only the title message shows. The dialog stays open until
				// a title and a URL that passes VerifyUtil.IsUrl are given.
				if (TextUtils.isEmpty(title)) {
					ToastUtil.show(mContext, "标题不能为空");
				} else if (TextUtils.isEmpty(content)) {
					ToastUtil.show(mContext, "网址不能为空");
				} else {
					if (VerifyUtil.IsUrl(content)) {
						mDoResult.result(title, content);
						dia.dismiss();
					}else{
						ToastUtil.show(mContext, "网址格式不对");
					}
				}
			}
		});
	}

	public void show() {
		dia.show();
	}

	public void clear() {
		etLinkerTitle.getText().clear();
		etLinker.getText().clear();
	}

	public void setResult(DoResult mDoResult) {
		this.mDoResult = mDoResult;
	}

	public interface DoResult {
		void result(String title, String content);
	}
}
