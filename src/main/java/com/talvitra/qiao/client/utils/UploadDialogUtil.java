/*
 * Inflates dialog_upload into a PopupWindow with an add-address row and a select-file row. Each
 * row calls the matching OnItemListeners method and then closes the popup. showCameraDialog
 * toggles the popup open and closed, tracking its state in isOpen.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

/**
 * A popup offering two choices, built on the Context of its getIntance call.
 */
public class UploadDialogUtil {

	private PopupWindow ppCamera;
	private OnItemListeners mOnItemListeners;
	/**
	 * Tracks whether showCameraDialog last opened the popup. closeDialog resets it, so after a row
	 * click the next toggle opens the popup again.
	 */
	private boolean isOpen = false;

	public UploadDialogUtil(Context mContext) {
		// 初始化选择操作框
		View parent = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.dialog_upload, null);
		TextView tvAddUrl = (TextView) parent.findViewById(R.id.tvAddUrl);
		//添加地址
		tvAddUrl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is used without a null check, so setOnItemListeners must be called
				// before the popup is shown.
				mOnItemListeners.addUrl();
				closeDialog();
			}
		});
		//选取文件
		TextView tvSelectFile = (TextView) parent.findViewById(R.id.tvSelectFile);
		tvSelectFile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mOnItemListeners.selectFile();
				closeDialog();
			}
		});
		initPopWin(mContext, parent);
	}

	private void initPopWin(Context mContext, View v) {
		ppCamera = new PopupWindow(mContext);
		ppCamera.setBackgroundDrawable(new BitmapDrawable());
		ppCamera.setTouchable(true);
		// Taps outside the popup are not sent to it, so it stays open until a row or the toggle
		// closes it.
		ppCamera.setOutsideTouchable(false);
		ppCamera.setContentView(v);
		ppCamera.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		ppCamera.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static UploadDialogUtil getIntance(Context mContext) {
		// a new popup for each screen: one kept from a finished screen is bound to it
		return new UploadDialogUtil(mContext);
	}

	public void showCameraDialog(View v) {
		if (ppCamera != null && !isOpen) {
			isOpen = true;
			// Anchors the popup to v's window at the bottom-right corner, raised 100 pixels from
			// the bottom edge.
			ppCamera.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, 0, 100);
			ppCamera.update();
		} else {
			// Also runs when ppCamera is null after a failed dismiss; in that case the toggle only
			// resets isOpen.
			isOpen = false;
			closeDialog();
		}
	}

	private void closeDialog() {
		isOpen = false;
		try {
			if (ppCamera != null && ppCamera.isShowing()) {
				ppCamera.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed dismiss the window reference is dropped, and from then on
			// showCameraDialog can no longer show the popup.
			ppCamera = null;
		}
	}

	public void setOnItemListeners(OnItemListeners mOnItemListeners) {
		this.mOnItemListeners = mOnItemListeners;
	}

	public interface OnItemListeners {
		public void addUrl();
		public void selectFile();
	}
}
