/*
 * Shows a full-screen popup where the user types an amount and confirms it. The constructor
 * inflates the layout, wires its three controls and builds the PopupWindow once. show then centres
 * it over a given view, and a valid entry goes to the PayClickListener given through
 * setClickListener.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talvitra.qiao.client.R;

/**
 * @FileName: EnjoyPlayingDialog.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description: 金额输入对话框
 */
public class EnjoyPlayingDialog {

	private PayClickListener mClickListener = null;
	private Activity context = null;
	private PopupWindow ppCamera;
	/**
	 * Toast text shown for every rejected entry, whether it is empty, not a decimal, or fails to
	 * parse.
	 */
	private String hint = "金额格式不正确，如果有小数，只能输入两位小数";

	public EnjoyPlayingDialog(Activity activity) {
		this.context = activity;
		init(activity);
	}

	private void init(Activity mContext) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_enjoy_playing, null);
		final EditText etPrice = (EditText) v.findViewById(R.id.etPrice);
		ImageView ivRight = (ImageView) v.findViewById(R.id.ivRight);
		ImageView ivEPClose = (ImageView) v.findViewById(R.id.ivEPClose);
		Button btnEnjoyPlaying = (Button) v.findViewById(R.id.btnEnjoyPlaying);

		ivRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills the field with the value from UnitUtil.getPrice(), replacing whatever was
				// typed.
				etPrice.setText(UnitUtil.getPrice());
			}
		});

		btnEnjoyPlaying.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed first, so input made only of spaces counts as empty.
				String content = etPrice.getText().toString().trim();
				try {
					if (TextUtils.isEmpty(content)) {
						ToastUtil.show(EnjoyPlayingDialog.this.context, hint);
						return;
					}
					if (!VerifyUtil.IsDecimal(content)) {
						ToastUtil.show(EnjoyPlayingDialog.this.context, hint);
						return;
					}
					// Reached only after both checks pass; setClickListener must have been called
					// before this point.
					mClickListener.OnClick(content);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtil.show(EnjoyPlayingDialog.this.context, hint);
					return;
				}
			}
		});
		ivEPClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		initPopWin(mContext, v);
	}

	public void close() {
		if (ppCamera != null) {
			ppCamera.dismiss();
		}
	}

	public void show(View v) {
		if (ppCamera == null) {
			ppCamera = new PopupWindow(context);
		}
		ppCamera.showAtLocation(v, Gravity.CENTER, 0, 0);
		ppCamera.update();
	}

	private void initPopWin(Activity mContext, View v) {
		ppCamera = new PopupWindow(mContext);
		// Semi-transparent black fill behind the content, which covers the whole screen.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		ppCamera.setBackgroundDrawable(dw);
		ppCamera.setTouchable(true);
		// Focus lets the EditText take keyboard input, and ADJUST_RESIZE shrinks the window when
		// the soft keyboard opens.
		ppCamera.setFocusable(true);
		ppCamera.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Taps outside do not dismiss the popup, which leaves the close icon to call close().
		ppCamera.setOutsideTouchable(false);
		ppCamera.setContentView(v);
		ppCamera.setWidth(LayoutParams.MATCH_PARENT);
		ppCamera.setHeight(LayoutParams.MATCH_PARENT);
	}

	public void setClickListener(PayClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public interface PayClickListener {
		public void OnClick(String content);
	}
}
