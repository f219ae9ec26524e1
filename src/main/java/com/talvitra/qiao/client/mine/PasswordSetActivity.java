/*
 * Changes the signed-in user's password after checking the typed current password against the
 * locally stored user. modify validates the three fields in order and stops with a toast at the
 * first problem. Only when all checks pass does it send a "user.updateprop" request. On a
 * successful reply the stored user gets the new password, so later checks on this screen match it,
 * and the screen closes.
 */
package com.talvitra.qiao.client.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 密码设置
 * 
 */
public class PasswordSetActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.etCurren)
	private EditText etCurren;
	@ViewInject(R.id.etNew)
	private EditText etNew;
	@ViewInject(R.id.etConNew)
	private EditText etConNew;

	@Override
	public void setView() {
		setContentView(R.layout.password_set_layout);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.password_set));
		btnRight.setText(getResources().getString(R.string.finish));
	}

	@OnClick({ R.id.btnLeft, R.id.btnRight })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			modify();
			break;
		}
	}

	/**
	 * The checks run in this order: current password present, current equal to the stored one, new
	 * present, confirmation present, new equal to confirmation. Example: correct current, new
	 * "abc1", confirmation "abc2" ends with the mismatch toast and no request.
	 */
	private void modify() {
		// Every field is trimmed, so leading and trailing spaces never count toward a password.
		String password = etCurren.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, "请输入当前密码");
		} else {
			User u = UserUtil.getUser(this);
			// The comparison is against the password kept in the local user record; the server is
			// not asked.
			if (!password.equals(u.getPassword())) {
				ToastUtil.show(this, "当前密码不对！");
			} else {
				String newPassword = etNew.getText().toString().trim();
				if (TextUtils.isEmpty(newPassword)) {
					ToastUtil.show(this, "请输入新密码");
				} else {
					String affirmNewPassword = etConNew.getText().toString().trim();
					if (TextUtils.isEmpty(affirmNewPassword)) {
						ToastUtil.show(this, "请输入确认密码");
					} else {
						if (newPassword.equals(affirmNewPassword)) {
							SignParam sp = new SignParam();
							sp.put("method", "user.updateprop");
							sp.put("userid", u.getUserId());
							sp.put("propName", "password");
							sp.put("password", newPassword);
							doRequest(sp.getParams(), null, 0, true);
						} else {
							ToastUtil.show(this, "新密码不一致");
						}
					}
				}
			}
		}

	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		if (isSuccess(result)) {
			User u = UserUtil.getUser(this);
			// The new password is read from the field again, not from a saved copy, so the stored
			// value is whatever the field holds when the reply arrives.
			u.setPassword(etNew.getText().toString().trim());
			UserUtil.updateUser(this, u);
			ToastUtil.show(this, "修改成功");
			finish();
		} else {
			// An unsuccessful reply leaves the stored password unchanged and the screen open for
			// another try.
			ToastUtil.show(this, "修改失败");
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) { 
	}
}
