/*
 * Settings hub. It shows the logout button only when a user id is stored, mirrors the Wi-Fi upload
 * preference in a checkbox, and routes taps to the about, password and feedback screens. Logout
 * goes through a confirmation dialog that deletes the stored user, broadcasts the logout and
 * closes this screen. The screen sends no requests, so its HTTP callbacks are empty.
 */
package com.talvitra.qiao.client.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.ExitLoginDialogUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置首页
 * 
 */
public class SettingActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.btnExitLogin)
	private Button btnExitLogin;

	@ViewInject(R.id.tbWifiUpload)
	private CheckBox tbWifiUpload;
	@ViewInject(R.id.tvNew)
	private TextView tvNew;
	@ViewInject(R.id.tvGoodComments)
	private TextView tvGoodComments;

	@Override
	public void setView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.setting));

		String userid = UserUtil.getUserId(this);
		// A null or empty id counts as logged out, so there is nothing to log out of.
		if (TextUtils.isEmpty(userid)) {
			btnExitLogin.setVisibility(View.GONE);
		} else {
			btnExitLogin.setVisibility(View.VISIBLE);
		}
		// The checkbox is set before the listener is attached, so the first value is not written
		// back.
		tbWifiUpload.setChecked(SharedPreUtil.getIsWifi(this));
		tbWifiUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				SharedPreUtil.setIsWifi(SettingActivity.this, isChecked);
			}
		});
	}

	@OnClick({ R.id.btnLeft, R.id.btnExitLogin, R.id.rlAbout, R.id.tvPasswordSet, R.id.rlFeekBack, 2131296500 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAbout:
			IntentUtil.jump(this, AboutActivity.class);
			break;
		case R.id.tvPasswordSet:
			IntentUtil.jump(this, PasswordSetActivity.class);
			break;
		case R.id.rlFeekBack:
			IntentUtil.FeedbackOrSignature(this, IntentUtil.FEEDBACK, "");
			break;
		case R.id.btnExitLogin:
			ExitLoginDialogUtil mExitLoginDialogUtil = new ExitLoginDialogUtil(this, "");
			// The stored user is removed only when the dialog calls result; building and showing
			// the dialog changes nothing.
			mExitLoginDialogUtil.setResult(new ExitLoginDialogUtil.DoConfirm() {

				@Override
				public void result() {
					// The user is deleted before the broadcast goes out, so receivers that read it
					// at that point find it gone.
					try {
						UserUtil.deleteUser(SettingActivity.this);
						SendBroadUtil.exitlogin(SettingActivity.this);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mExitLoginDialogUtil.show();
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

}
