/*
 * Shows a full-width popup inflated from dialog_good_comments at the bottom of a given view's
 * window, with its cancel button hiding it again. The constructor inflates the layout, wires the
 * cancel button and configures one PopupWindow that this instance owns. showCameraDialog then
 * displays that popup, and closeDialog hides it.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talvitra.qiao.client.R;

/**
 * Bottom-anchored popup built from dialog_good_comments, obtained through getIntance.
 */
public class GoodCommentsDialogUtil {
	private PopupWindow ppCamera;

	public GoodCommentsDialogUtil(Context mContext) {
		LinearLayout contextView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_good_comments,null);
		Button btnCancel = (Button) contextView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		initPopWin(mContext, contextView);
	}

	private void initPopWin(Context mContext, View v) {
		ppCamera = new PopupWindow(mContext);
		ppCamera.setBackgroundDrawable(new BitmapDrawable());
		ppCamera.setTouchable(true);
		// Width spans the parent and height wraps the inflated layout, and outside touches are not
		// sent to the popup, so tapping outside does not close it and the cancel button does.
		ppCamera.setOutsideTouchable(false);
		ppCamera.setContentView(v);
		ppCamera.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		ppCamera.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		ppCamera.setAnimationStyle(R.style.popuStyle);
	}

	/**
	 * Builds the popup on the caller's context, so no finished screen is kept or reused.
	 */
	public static GoodCommentsDialogUtil getIntance(Context mContext) {
		return new GoodCommentsDialogUtil(mContext);
	}

	public void showCameraDialog(View v) {
		if (null != ppCamera) {
			// Anchored to the bottom of v's window with no offset; v only supplies that window, so
			// it must already be attached.
			ppCamera.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			ppCamera.update();
		}
	}

	private void closeDialog() {
		try {
			if (null != ppCamera) {
				if (ppCamera.isShowing()) {
					ppCamera.dismiss();
				}
			}
		} catch (Exception e) {
			// A failed dismiss logs the error and drops the popup, after which showCameraDialog
			// finds it null and shows nothing for this instance.
			e.printStackTrace();
			ppCamera = null;
		}
	}

	private OnItemListeners mOnItemListeners;

	public void setOnItemListeners(OnItemListeners mOnItemListeners) {
		this.mOnItemListeners = mOnItemListeners;
	}

	public interface OnItemListeners {
		void goAppOne();

		void goAppTwo();
	}
}
