/*
 * Signs a user in, either with email and password or through a third-party account, then stores
 * the user and closes the screen. Email login checks the fields and posts a user.login request.
 * Third-party login asks ShareSDK for the account profile, copies its id, token, name and icon in
 * onComplete, and passes success through mHandler to the main thread, which posts user.snslogin.
 * Both replies arrive in OnHttpTaskComplete as type 0. When a lesson id came with no positive
 * price and no invite code, a type 1 les.study request enrols the user before the screen finishes.
 */
package com.talvitra.qiao.client.login;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends RootActivity implements
		PlatformActionListener {
	/**
	 * Message.what codes sent from the platform callbacks to mHandler. Each code selects one
	 * toast, and only the completion code also starts the server login.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.etEmail)
	private EditText etEmail;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.vTitle)
	private View vTitle;
	@ViewInject(R.id.svLogin)
	private ScrollView svLogin;

	/**
	 * Lesson context read from the launching intent. It is handed to the register screen and,
	 * together with price and inviteCode, decides whether a successful login also enrols the user.
	 */
	private String lessonId = null;

	/**
	 * Set to true only when the login reply carries isTeacher equal to "true". Nothing resets it,
	 * so it stays true for the rest of this activity instance.
	 */
	private boolean isTeacher = false;
	private String userId;
	private String nickName;
	private String headImage;
	private String email;
	private String password;
	/**
	 * Type code sent with user.snslogin. Each platform button overwrites it, and its starting
	 * value is the same code the QQ button sets.
	 */
	private String platType = "MQ";
	private float price = 0;
	private String inviteCode = null;

	// 第三方登陆参数，授权后使用，
	private String openId;
	/**
	 * Token from the platform's local account record, sent as authcode together with openId.
	 */
	private String authcode;

	@Override
	public void setView() {
		setContentView(R.layout.activity_login);
	}

	/**
	 * sso授权并进行登录
	 */
	private void authorize(Platform plat) {
		// A null platform is ignored. The listener is registered before showUser so that the
		// profile result comes back through this activity's onComplete, onError or onCancel.
		if (plat != null) {
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.showUser(null);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initDatas() {
		// ShareSDK is initialised here, before the platform buttons call ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		btnRight.setText("注册");
		btnRight.setTextColor(getResources().getColor(R.color.btn_login_nor));
		btnLeft.setBackgroundResource(R.drawable.close);
		vTitle.setVisibility(View.GONE);
		try {
			// getStringExtra gives null when the extra is absent, and a null id later counts as no
			// lesson.
			lessonId = getIntent().getStringExtra("mapkey");
		} catch (Exception e) {
			e.printStackTrace();
			lessonId = null;
		}

		try {
			// A missing extra yields 0, so an unpriced lesson counts as free when deciding whether
			// to enrol.
			price = getIntent().getFloatExtra("stringkey", 0);
		} catch (Exception e) {
		}
		try {
			inviteCode = getIntent().getStringExtra("inviteCode");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Touching the password field scrolls the form to its end and focuses the field. Returning
		// false leaves the touch unconsumed, so the field still handles it normally.
		etPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollToBottom();
				return false;
			}
		});

	}

	private void scrollToBottom() {
		svLogin.fullScroll(ScrollView.FOCUS_DOWN);
		etPassword.setFocusable(true);
		etPassword.setFocusableInTouchMode(true);
		etPassword.requestFocus();
	}

	@OnClick({ 2131296417, 2131296418, 2131296422, 2131296423, 2131296864,
			2131296866, 2131296419 })
	private void onClick(View v) {
		Platform plat;
		switch (v.getId()) {
		case R.id.ivWeiXin:
			plat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(plat);
			// platType is assigned after authorize returns, yet AuthorizeLogin still sees the new
			// value. mHandler handles its message on the main thread, and that can only happen
			// after this click handler has returned.
			platType = "MW";
			break;
		case R.id.ivWeibo:
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(plat);
			platType = "MX";
			break;
		case R.id.ivTencen:
			plat = ShareSDK.getPlatform(QQ.NAME);
			authorize(plat);
			platType = "MQ";
			break;
		case R.id.btnLogin:
			login();
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// Hands the lesson id, price and invite code to the register screen, so the same
			// enrolment decision can be made there.
			IntentUtil.goRegister(this, lessonId, price, inviteCode);
			finish();
			break;
		}
	}

	/**
	 * Runs on the main thread from mHandler after onComplete has filled openId, authcode, nickName
	 * and headImage. Its reply returns to OnHttpTaskComplete as type 0, the same path as email
	 * login.
	 */
	private void AuthorizeLogin() {
		SignParam sp = new SignParam();
		sp.put("method", "user.snslogin");
		sp.put("openId", openId);
		sp.put("type", platType);
		sp.put("nickName", nickName);
		sp.put("headImg", headImage);
		sp.put("authcode", authcode);

		doRequest(sp.getParams(), null, 0, true);
	}

	private void login() {
		// Validation stops at the first failure with a toast: empty email, bad email format, then
		// empty password.
		email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			ToastUtil.show(this, "请输入邮箱");
			return;
		} else if (!VerifyUtil.isEmail(email)) {
			ToastUtil.show(this, "邮箱格式错误");
			return;
		}

		password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, "请输入密码");
			return;
		}

		SignParam sp = new SignParam();
		sp.put("method", "user.login");
		sp.put("email", email);
		sp.put("password", password);

		doRequest(sp.getParams(), null, 0, true);
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// type echoes the third argument of doRequest: 0 for both login requests, 1 for the
		// enrolment request from joinStudy.
		Map<String, String> data = getContent(result);
		switch (type) {
		case 0:// 登录
			if (isSuccess(result)) {
				// Concatenating with "" turns a missing key into the text "null". For example, a
				// reply without headImage stores "null" rather than a null reference.
				userId = "" + data.get("userId");
				headImage = "" + data.get("headImage");
				nickName = "" + data.get("nickName");
				if (data.containsKey("isTeacher")) {
					if (("" + data.get("isTeacher")).equals("true")) {
						isTeacher = true;
					}
				}

				// Enrols only when a lesson id is present, price is not above 0 and no invite code
				// was given. For example, lessonId "7", price 0 and inviteCode null goes to
				// joinStudy, while price 9.9 goes straight to ok.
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
				ToastUtil.show(this, "登录失败");
			}
			break;
		case 1:// 入学
			if (isSuccess(result)) {
				// The user is saved only after enrolment succeeds. On failure the screen stays
				// open and nothing is stored.
				ok();
			} else {
				ToastUtil.show(this, "失败");
			}
			break;
		}
	}

	private void ok() {
		// The user is stored before the login broadcast goes out and the screen closes.
		saveUser();
		SendBroadUtil.sendlogin(this);
		finish();
	}

	private void saveUser() {
		// After a third-party login, email and password hold whatever login last read from the
		// fields. They are null if login was never called in this instance.
		User u = new User();
		u.setUserId(userId);
		u.seteMail(email);
		u.setPassword(password);
		u.setHeadImage(headImage);
		u.setTeacher(isTeacher);
		u.setNickName(nickName);
		UserUtil.setUser(this, u);
	}

	private void joinStudy() {
		SignParam sp = new SignParam();
		sp.put("method", "les.study");
		// userId comes from the login reply, and this request's reply returns as type 1.
		sp.put("userid", userId);
		sp.put("lessonId", lessonId);
		doRequest(sp.getParams(), null, 1, true);
	}

	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpFailure(String msg) {
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only cancellations of the profile request are reported; cancellations of other actions
		// are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Account details are copied before the action check, so every action stores them, while
		// only ACTION_USER_INFOR triggers a server login.
		PlatformDb db = platform.getDb();
		openId = db.getUserId();
		authcode = db.getToken();
		nickName = db.getUserName();
		headImage = db.getUserIcon();
		if (action == Platform.ACTION_USER_INFOR) {
			// 获取用户信息成功
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// obj carries the platform name and the raw result, though the handler reads only
			// what.
			msg.obj = new Object[] { platform.getName(), res };
			mHandler.sendMessage(msg);
		}

		// 为了可以重复授权， 进行cookie处理
		platform.removeAccount();
		ShareSDK.removeCookieOnAuthorize(true);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			// Errors for other actions are only printed.
			mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	/**
	 * This handler is created with the activity on the main thread, so its messages are handled
	 * there. It moves platform callbacks onto the UI thread before toasts are shown and the
	 * request is sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				ToastUtil.show(LoginActivity.this,
						getResources().getString(R.string.auth_cancel));
				break;
			}
			case MSG_AUTH_ERROR: {
				ToastUtil.show(LoginActivity.this,
						getResources().getString(R.string.auth_error));
				break;
			}
			case MSG_AUTH_COMPLETE: {
				ToastUtil.show(LoginActivity.this,
						getResources().getString(R.string.auth_complete));
				AuthorizeLogin();
				break;
			}
			default:
				break;
			}
		}
	};

}
