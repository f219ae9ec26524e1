/*
 * Creates an account from an email, a nickname and a password, then finishes the same way as the
 * login screen. check validates the form and posts user.reg as type 0. OnHttpTaskComplete either
 * saves the user and closes, or first posts les.study as type 1 when a lesson id came with no
 * positive price and no invite code. The lesson id, price and invite code come from the launching
 * intent and are passed on if the user switches to login.
 */
package com.talvitra.qiao.client.login;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class RegisterActivity extends RootActivity {
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.etAffirmPassword)
	private EditText etAffirmPassword;
	@ViewInject(R.id.etEmail)
	private EditText etEmail;
	@ViewInject(R.id.etNiceName)
	private EditText etNiceName;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.vTitle)
	private View vTitle;
	@ViewInject(R.id.svRegister)
	private ScrollView svRegister;

	/**
	 * Lesson id, price and invite code from the intent. Together they decide whether registration
	 * is followed by enrolment.
	 */
	private String lessonId = null;

	/**
	 * niceName holds the typed nickname, and nickName holds the one returned by the server.
	 */
	private String userId, email, niceName, password, nickName, headImage;

	private float price = 0;
	private String inviteCode = null;

	@Override
	public void setView() {
		setContentView(R.layout.activity_register);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initDatas() {
		btnRight.setText("登录");
		btnRight.setTextColor(getResources().getColor(R.color.btn_login_nor));
		btnLeft.setBackgroundResource(R.drawable.close);
		vTitle.setVisibility(View.GONE);
		try {
			lessonId = getIntent().getStringExtra("mapkey");
		} catch (Exception e) {
			lessonId = null;
			e.printStackTrace();
		}

		try {
			// A missing extra gives 0, and a failure also resets price to 0, which counts as free.
			price = getIntent().getFloatExtra("stringkey", 0);
		} catch (Exception e) {
			price = 0;
		}
		try {
			inviteCode = getIntent().getStringExtra("inviteCode");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Touching the confirmation field scrolls the form to its end and focuses that field.
		// Returning false lets the field handle the touch as usual.
		etAffirmPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollToBottom();
				return false;
			}
		});
	}

	private void scrollToBottom() {
		svRegister.fullScroll(ScrollView.FOCUS_DOWN);
		etAffirmPassword.setFocusable(true);
		etAffirmPassword.setFocusableInTouchMode(true);
		etAffirmPassword.requestFocus();
	}

	@OnClick({ R.id.btnLeft, R.id.btnRight, R.id.btnRegister })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// Carries the lesson context over to the login screen and closes this one.
			IntentUtil.goLogin(this, lessonId, price, inviteCode);
			finish();
			break;
		case R.id.btnRegister:
			check();
			break;
		}
	}

	private void check() {
		// Checks run in order and stop at the first failure with a toast: email present, email
		// format, nickname present, nickname length rule, password present, password rule, then
		// confirmation equal. Every value is trimmed first, so "abc123 " and "abc123" match.
		email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			ToastUtil.show(this, "请输入邮件");
			return;
		}
		if (VerifyUtil.isEmail(email) == false) {
			ToastUtil.show(this, "邮件格式错误");
			return;
		}

		niceName = etNiceName.getText().toString().trim();
		if (TextUtils.isEmpty(niceName)) {
			ToastUtil.show(this, "请输入昵称");
			return;
		}

		if (!VerifyUtil.IsNiceNameLength(niceName)) {
			ToastUtil.show(this, "4-30位字符，支持中英文、数字");
			return;
		}

		password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, "请输入密码");
			return;
		}
		if (!VerifyUtil.IsPasswordN(password)) {
			ToastUtil.show(this, "请输入6~16位密码，字母区分大小写，不能使用空格");
			return;
		}

		String affirmPassword = etAffirmPassword.getText().toString().trim();
		if (!password.equals(affirmPassword)) {
			ToastUtil.show(this, "两次输入密码不一致");
			return;
		}
		SignParam sp = new SignParam();
		sp.put("method", "user.reg");
		sp.put("email", email);
		sp.put("nickName", niceName);
		sp.put("password", password);
		// Type 0 sends the reply to the registration branch of OnHttpTaskComplete.
		doRequest(sp.getParams(), null, 0, true);
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		Map<String, String> data = getContent(result);
		switch (type) {
		case 0:// 注册
			if (isSuccess(result)) {
				// A missing key becomes the string "null" through the concatenation.
				userId = "" + data.get("userId");
				headImage = "" + data.get("headImage");
				nickName = "" + data.get("nickName");
				// Same enrolment rule as login: joinStudy is called first only when there is a
				// lesson id, price is at most 0 and there is no invite code.
				if (TextUtils.isEmpty(lessonId)) {
					ok();
				} else {
					if (price > 0) {
						ok();
					} else if (!TextUtils.isEmpty(inviteCode)) {
						ok();
					} else {
						joinStudy();
					}
				}
			} else {
				ToastUtil.show(this, "注册失败");
			}
			break;
		case 1:// 入学
			if (isSuccess(result)) {
				ok();
			} else {
				ToastUtil.show(this, "失败");
			}
			break;
		}
	}

	private void ok() {
		// The user is saved before the login broadcast is sent and the screen closes.
		saveUser();
		SendBroadUtil.sendlogin(this);
		finish();
	}

	private void saveUser() {
		User u = new User();
		u.setUserId(userId);
		u.seteMail(email);
		// The second setNickName below replaces this value. The stored nickname is therefore the
		// server's nickName, or "null" if the reply lacked it.
		u.setNickName(niceName);
		u.setPassword(password);
		u.setHeadImage(headImage);
		u.setNickName(nickName);
		UserUtil.setUser(this, u);
	}

	private void joinStudy() {
		SignParam sp = new SignParam();
		sp.put("method", "les.study");
		// The enrolment reply returns as type 1, and ok runs only if it succeeds.
		sp.put("userid", userId);
		sp.put("lessonId", lessonId);
		doRequest(sp.getParams(), null, 1, true);
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}
}
