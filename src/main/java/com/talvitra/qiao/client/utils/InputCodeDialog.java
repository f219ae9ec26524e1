/*
 * Shows a full-screen, centred popup where the user types a code and then confirms or cancels. The
 * constructor inflates dialog_input_code, wires both buttons and builds the PopupWindow, and show
 * and close then act on that window. A confirmed, non-empty trimmed code goes to the listener set
 * through setClickListener, and the popup closes only after that call.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talvitra.qiao.client.R;

public class InputCodeDialog {
	private PopupWindow ppCamera;
	private InputCodeClickListener mClickListener = null;
	private Activity context = null;

	public InputCodeDialog(Activity activity) {
		this.context = activity;
		init(activity);
	}

	private void init(final Activity mContext) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_input_code, null);
		final EditText etInputCode = (EditText) v
				.findViewById(R.id.etInputCode);
		Button btnInputCodeCencal = (Button) v
				.findViewById(R.id.btnInputCodeCencal);
		btnInputCodeCencal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		Button btnInputCodeConfirm = (Button) v
				.findViewById(R.id.btnInputCodeConfirm);
		btnInputCodeConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input of only spaces trims to empty and gets the prompt toast. With no listener
				// set, a non-empty code is dropped and the popup stays open.
				String inputCode = etInputCode.getText().toString().trim();
				if (TextUtils.isEmpty(inputCode)) {
					ToastUtil.show(context, "请输入邀请码");
				} else {
					if(mClickListener!=null){
						mClickListener.OnClick(inputCode);
						close();
					}
				}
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
		// A semi-transparent black fill across the full-screen window dims whatever lies behind
		// the centred content.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		ppCamera.setBackgroundDrawable(dw);
		ppCamera.setTouchable(true);
		// Focus lets the EditText take keyboard input, and ADJUST_RESIZE shrinks the window when
		// the keyboard opens.
		ppCamera.setFocusable(true);
		ppCamera.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ppCamera.setOutsideTouchable(false);
		ppCamera.setContentView(v);
		ppCamera.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		ppCamera.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
	}
	
	public void setClickListener(InputCodeClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public interface InputCodeClickListener{
		void OnClick(String code);
	}
}
