/*
 * Shows a top-anchored popup whose title, button text and code image depend on a price and an
 * invite code. The constructor inflates dialog_join_study and wires both the rlJoin area and
 * btnJoin to one OnJoinStudyListeners callback. show sizes the popup from the layout params passed
 * to setParams plus the status bar height, while showFull fills the screen. Both fill in the texts
 * after the popup is displayed.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;

public class JoinStudyUitl {
	private TextView tvJoinStudyTitle, tvJoinStudyContent;
	private RelativeLayout rlJoin;
	private Button btnJoin;
	private ImageView ivCode;
	private PopupWindow ppCamera;
	private ViewGroup.LayoutParams params;
	private int statusBarHeight;

	public JoinStudyUitl(Activity mContext) {
		init(mContext);
	}

	private void init(Activity mContext) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_join_study, null);
		tvJoinStudyTitle = (TextView) v.findViewById(R.id.tvJoinStudyTitle);
		tvJoinStudyContent = (TextView) v
				.findViewById(R.id.tvJoinStudyContent);
		rlJoin = (RelativeLayout) v.findViewById(R.id.rlJoin);
		btnJoin = (Button) v.findViewById(R.id.btnJoin);
		ivCode = (ImageView) v.findViewById(R.id.ivCode);
		// Both clickable areas call the same listener without a null check, so
		// setOnJoinStudyListeners must run before the user can tap.
		rlJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mJoinStudyListeners.onClick();
			}
		});
		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mJoinStudyListeners.onClick();
			}
		});
		initPopWin(mContext, v);
	}

	private void initPopWin(Activity mContext, View v) {
		ppCamera = new PopupWindow(mContext);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		ppCamera.setBackgroundDrawable(dw);
		ppCamera.setTouchable(true);
		ppCamera.setOutsideTouchable(false);
		ppCamera.setContentView(v);
		ppCamera.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Width is fixed here, but height is left to show or showFull; the status bar height is
		// measured once and reused.
		statusBarHeight = UnitUtil.getStatusHeight(mContext);
	}

	public void show(Activity mContext, View v, String content, float price,
			String inviteCode) {
		if (ppCamera == null) {
			ppCamera = new PopupWindow(mContext);
		}
		// Needs setParams first and reads params.height as pixels; for example, 600 plus a 75 px
		// status bar gives a 675 px popup.
		ppCamera.setHeight(params.height+statusBarHeight);
		ppCamera.showAtLocation(v, Gravity.TOP, 0, 0);
		ppCamera.update();
		setTitle(content, price, inviteCode);
	}

	public void showFull(Activity mContext, View v, String content,
			float price, String inviteCode) {
		if (ppCamera == null) {
			ppCamera = new PopupWindow(mContext);
		}
		ppCamera.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		ppCamera.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		ppCamera.showAtLocation(v, Gravity.TOP, 0, 0);
		ppCamera.update();
		setTitle(content, price, inviteCode);
	}

	public void setParams(ViewGroup.LayoutParams params) {
		this.params = params;
	}

	public void close() {
		if (ppCamera != null) {
			ppCamera.dismiss();
		}
	}

	private void setTitle(String content, float price, String inviteCode) {
		tvJoinStudyTitle.setText(content);
		if (price > 0) {
			btnJoin.setText("￥" + UnitUtil.formatPrice(price) + " 立即购买");
			tvJoinStudyContent.setText("该课程为收费课程，购买后才能继续学习");
			rlJoin.setBackgroundResource(R.drawable.btn_enjoy_playing_bg);
			ivCode.setVisibility(View.GONE);
		} else {
			// The free branch only toggles the code image, so a null or empty inviteCode hides
			// ivCode. The button text, content text and background keep whatever an earlier paid
			// call set.
			if (TextUtils.isEmpty(inviteCode)) {
				ivCode.setVisibility(View.GONE);
			} else {
				ivCode.setVisibility(View.VISIBLE);
			}
		}
	}

	private OnJoinStudyListeners mJoinStudyListeners;

	public void setOnJoinStudyListeners(OnJoinStudyListeners mJoinStudyListeners) {
		this.mJoinStudyListeners = mJoinStudyListeners;
	}

	public interface OnJoinStudyListeners {
		void onClick();
	}
}
