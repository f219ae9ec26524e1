/*
 * Checks email login, enrolment on login from a lesson, WeChat login and registration. Each check
 * goes through the activities' own buttons and toasts, then reads UserUtil, the app's broadcasts
 * and the stub server's tables. Form errors show as toasts before any request is made. A
 * successful login or registration sends the login_register broadcast and, where checked, finishes
 * the activity.
 */
package com.talvitra.qiao.client.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the action of the latest broadcast the application sent. With none sent, get(-1)
	 * throws.
	 */
	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void emailLoginChecksTheFormThenStoresTheUserAndAnnouncesTheLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View login = a.findViewById(R.id.btnLogin);
		login.performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etEmail, "student.qiao.example");
		login.performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etEmail, "student@qiao.example");
		type(a, R.id.etPassword, "wrong1");
		login.performClick();
		settle();
		// A wrong password shows 登录失败 and leaves no user stored.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(UserUtil.isLogin(a));
		type(a, R.id.etPassword, "study123");
		login.performClick();
		settle();
		User u = UserUtil.getUser(a);
		assertEquals("s1 小明同学 student@qiao.example study123 false",
				u.getUserId() + " " + u.getNickName() + " " + u.geteMail() + " " + u.getPassword() + " " + UserUtil.isTeacher(a));
		assertEquals(SendBroadUtil.login_register, lastBroadcast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void signingInFromALessonEnrolsOnlyInAFreeLessonWithoutAnInviteCode() {
		// newUser creates an account that is already signed in, which lets its id be read straight
		// away.
		String email = newUser("enrolee");
		String me = UserUtil.getUserId(app);
		// Each case holds a lesson id, a price, an invite code and the expected enrolment. Only
		// l3, free and without a code, enrols.
		Object[][] cases = {{"l3", 0f, null, true}, {"l1", 0f, "QIAO2015", false}, {"l4", 12.5f, null, false}};
		for (Object[] c : cases) {
			// Signing out first makes each case log in afresh from a LoginActivity that carries
			// that case's lesson extras.
			UserUtil.deleteUser(app);
			Intent in = new Intent(app, LoginActivity.class).putExtra("mapkey", (String) c[0])
					.putExtra("stringkey", (float) c[1]).putExtra("inviteCode", (String) c[2]);
			logIn(Robolectric.buildActivity(LoginActivity.class, in).setup().get(), email);
			// Enrolment is read from the server's study table: a row with this user and this
			// lesson.
			boolean enrolled = server.store.t("study").stream()
					.anyMatch(s -> s.s("userid").equals(me) && s.s("lessonid").equals(c[0]));
			assertEquals(c[0] + " enrolled", c[3], enrolled);
		}
	}

	private static void logIn(LoginActivity a, String email) {
		type(a, R.id.etEmail, email);
		type(a, R.id.etPassword, "secret12");
		a.findViewById(R.id.btnLogin).performClick();
		// Waits until the login is stored, then settles again so work queued after the login can
		// complete.
		settle(() -> UserUtil.isLogin(a));
		settle();
	}

	@Test
	public void weChatLoginSignsInItsLocalAccountThroughSnsLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// onCancel is called directly, as the platform callback would be, and must show the
		// auth_cancel toast.
		a.onCancel(ShareSDK.getPlatform(Wechat.NAME), Platform.ACTION_USER_INFOR);
		settle();
		assertEquals(a.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.ivWeiXin).performClick();
		settle(() -> UserUtil.isLogin(a));
		// The WeChat account is stored with snstype MW and openid local_ plus the platform name.
		// The nickname is the platform name followed by 用户.
		Row u = server.store.user(UserUtil.getUserId(a));
		assertEquals("MW local_" + Wechat.NAME + " " + Wechat.NAME + "用户",
				u.s("snstype") + " " + u.s("openid") + " " + UserUtil.getNiceName(a));
		assertEquals(SendBroadUtil.login_register, lastBroadcast());
	}

	@Test
	public void registerChecksTheFormThenCreatesAndSignsInTheAccount() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// nanoTime makes the email differ on every run, so registering never hits an existing
		// account.
		String email = "r" + System.nanoTime() + "@test.example";
		type(a, R.id.etEmail, email);
		type(a, R.id.etNiceName, "新同学abc");
		type(a, R.id.etPassword, "secret12");
		// A confirmation that differs from the password is rejected with a toast.
		type(a, R.id.etAffirmPassword, "secret21");
		a.findViewById(R.id.btnRegister).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etAffirmPassword, "secret12");
		a.findViewById(R.id.btnRegister).performClick();
		settle();
		Row u = server.store.find("users", "email", email);
		assertEquals("新同学abc secret12", u.s("nickname") + " " + u.s("password"));
		assertEquals(u.s("id") + " 新同学abc", UserUtil.getUserId(a) + " " + UserUtil.getNiceName(a));
		assertTrue(a.isFinishing());
	}
}
