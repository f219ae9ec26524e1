/*
 * Tests the account and settings screens: logging out, showing and editing the profile, replacing
 * the avatar, phone verification, password change, feedback, the Wi-Fi upload setting and the
 * about page. Each test signs up or logs in, opens the screen with Robolectric and types and
 * clicks through its fields. It then checks toasts, the screen's labels, the user stored through
 * UserUtil and the row in server.store. click and info settle after acting, so server answers
 * arrive before the checks, and next reads the screen that a click started.
 */
package com.talvitra.qiao.client.mine;

import static org.junit.Assert.*;
import static com.talvitra.qiao.client.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.sign.User;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Host {

	/**
	 * The application object, whose shadow records the broadcasts and popup windows read below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	private static MyPersonInformationActivity info() {
		MyPersonInformationActivity a = Robolectric.buildActivity(MyPersonInformationActivity.class).setup().get();
		settle();
		return a;
	}

	@Test
	public void logOutAsksFirstThenClearsTheUserAndAnnouncesIt() {
		newUser("leaver");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.btnExitLogin);
		// Cancel leaves the user signed in, so the confirm path is then tried on a second dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertTrue(UserUtil.isLogin(s));
		click(s, R.id.btnExitLogin);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertFalse(UserUtil.isLogin(s));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast announces the log-out with the login_exit_register action.
		assertEquals(SendBroadUtil.login_exit_register, sent.get(sent.size() - 1).getAction());
		assertTrue(s.isFinishing());
	}

	@Test
	public void myInfoShowsTheServerProfile() {
		logIn("teacher@qiao.example", "teach123");
		// info settles first, so the labels already hold the profile fetched from the server.
		assertEquals("王小厨 男 北京 二十年家常菜经验 13800000001  已验证 teacher@qiao.example", text(info(), R.id.tvNiceName,
				R.id.tvSex, R.id.tvArea, R.id.tvSignature, R.id.tvPhoneNumber, R.id.tvPhoneVerify, R.id.tvRegisterMail));
	}

	@Test
	public void aCroppedGalleryPictureIsUploadedAsTheNewAvatar() {
		newUser("face");
		MyPersonInformationActivity a = info();
		a.findViewById(R.id.ivIcon).performClick();
		// The popup's content view is kept and reused for the later taps.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btnCancel).performClick();
		// Cancel closes the popup without starting anything.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.ivIcon).performClick();
		popup.findViewById(R.id.tvPhoto).performClick();
		// A canceled result from the first picture source starts nothing further.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.ivIcon).performClick();
		popup.findViewById(R.id.tvPicture).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The URI of the picked image is handed to the crop step as its data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		// The crop result carries a 200 by 200 bitmap in its "data" extra, and that bitmap is
		// uploaded.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String head = server.store.user(UserUtil.getUserId(a)).s("headimage");
		assertEquals(head, UserUtil.getHeadImage(a));
		// The head image address is the same on the server and in the local user, and the blob is
		// kept under that address with its host prefix removed.
		assertNotNull(server.store.blobs.get(head.replace("http://localhost/", "")));
	}

	@Test
	public void nicknameGenderAreaAndSignatureAreSavedAndShown() throws Exception {
		newUser("plain");
		MyPersonInformationActivity a = info();
		a.findViewById(R.id.rlNiceName).performClick();
		Activity nick = next(a);
		// An empty nickname is refused with a toast.
		type(nick, R.id.etPhone, "");
		click(nick, R.id.btnRight);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.etPhone, "新名字");
		click(nick, R.id.btnRight);
		a.findViewById(R.id.rlSex).performClick();
		// The gender screen saves as soon as a row is chosen.
		click(next(a), R.id.rlFeMan);
		a.findViewById(R.id.rlArea).performClick();
		ListView areas = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Picks item 1 of the area popup; the code and name it stores are checked below.
		areas.performItemClick(null, 1, 1);
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rlSignature).performClick();
		Activity sign = next(a);
		type(sign, R.id.etFeedBack, "爱生活");
		click(sign, R.id.btnRight);
		Row u = server.store.user(UserUtil.getUserId(a));
		// The server row, the screen's labels and the locally stored user must all show the new
		// values.
		assertEquals("新名字 女 120000 天津市 爱生活",
				u.s("nickname") + " " + u.s("gender") + " " + u.s("address") + " " + u.s("addressname") + " " + u.s("aboutme"));
		assertEquals("新名字 女 天津市 爱生活", text(a, R.id.tvNiceName, R.id.tvSex, R.id.tvArea, R.id.tvSignature));
		User stored = UserUtil.getUser(a);
		assertEquals("新名字 女 爱生活", stored.getNickName() + " " + stored.getSex() + " " + stored.getSignature());
	}

	@Test
	public void aNewPhoneIsSavedThenVerifiedWithTheSmsCode() throws Exception {
		newUser("phoner");
		MyPersonInformationActivity a = info();
		a.findViewById(R.id.rlPhoneNumber).performClick();
		Activity edit = next(a);
		// Ten digits fail the format check.
		type(edit, R.id.etPhone, "1391234567");
		click(edit, R.id.btnRight);
		assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
		// "139" plus eight digits from the clock gives eleven digits; a time ending in 00012345
		// gives 13900012345, so the number differs between runs.
		String mobile = String.format("139%08d", System.nanoTime() % 100000000);
		type(edit, R.id.etPhone, mobile);
		click(edit, R.id.btnRight);
		// A new number is saved as unverified.
		assertEquals(mobile + " 未验证", text(a, R.id.tvPhoneNumber, R.id.tvPhoneVerify));
		a.findViewById(R.id.rlPhoneNumber).performClick();
		Activity verify = next(a);
		// Asking for a code reveals the code entry row.
		click(verify, R.id.btnPVerify);
		assertEquals("验证码已经发送至手机！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, verify.findViewById(R.id.llPVerify).getVisibility());
		type(verify, R.id.etCode, "wrong");
		click(verify, R.id.btnPConfirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// Uses the code the server sent to this number.
		type(verify, R.id.etCode, server.store.lastSmsCode(mobile));
		click(verify, R.id.btnPConfirm);
		assertEquals("已验证", text(a, R.id.tvPhoneVerify));
		Row u = server.store.user(UserUtil.getUserId(a));
		// After confirmation the server stores the number with mobilevalid "1".
		assertEquals(mobile + " 1", u.s("mobile") + " " + u.s("mobilevalid"));
		assertTrue(verify.isFinishing());
	}

	@Test
	public void passwordChangeNeedsTheCurrentPasswordAndTwoEqualNewOnes() throws Exception {
		newUser("pwuser");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.tvPasswordSet).performClick();
		Activity p = next(s);
		// The current password is checked first, and the mismatched new pair is reported only once
		// the current one is right.
		type(p, R.id.etCurren, "secret13");
		type(p, R.id.etNew, "newpass1");
		type(p, R.id.etConNew, "newpass2");
		click(p, R.id.btnRight);
		assertEquals("当前密码不对！", ShadowToast.getTextOfLatestToast());
		type(p, R.id.etCurren, "secret12");
		click(p, R.id.btnRight);
		assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
		type(p, R.id.etConNew, "newpass1");
		click(p, R.id.btnRight);
		assertEquals("newpass1", server.store.user(UserUtil.getUserId(p)).s("password"));
		// Both the server and the local user hold the new password.
		assertEquals("修改成功 newpass1", ShadowToast.getTextOfLatestToast() + " " + UserUtil.getUser(p).getPassword());
		assertTrue(p.isFinishing());
	}

	@Test
	public void feedbackIsSentWithTheUsersEmailAndNickname() throws Exception {
		String email = newUser("fbuser");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.rlFeekBack).performClick();
		Activity f = next(s);
		click(f, R.id.btnRight);
		// Empty feedback is refused with a toast.
		assertEquals("亲，说点啥吧！", ShadowToast.getTextOfLatestToast());
		type(f, R.id.etFeedBack, "希望增加夜间模式");
		click(f, R.id.btnRight);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		Row fb = server.store.find("feedback", "email", email);
		// The server row is found by the user's email and carries the nickname and the text.
		assertEquals("fbuser 希望增加夜间模式", fb.s("nickname") + " " + fb.s("content"));
		assertTrue(f.isFinishing());
	}

	@Test
	public void settingsKeepTheWifiChoiceAndAboutShowsTheVersionName() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Nobody is signed in here, so the log-out button is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.btnExitLogin).getVisibility());
		assertFalse(SharedPreUtil.getIsWifi(s));
		s.findViewById(R.id.tbWifiUpload).performClick();
		assertTrue(SharedPreUtil.getIsWifi(s));
		// the media library's upload then refuses to pick a file off Wi-Fi
		MyMediaCatalogActivity m = Robolectric.buildActivity(MyMediaCatalogActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, "0")).setup().get();
		m.findViewById(R.id.tvUpload).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvSelectFile).performClick();
		assertEquals("您已设置了仅在wifi环境中上传！", ShadowToast.getTextOfLatestToast());
		// No file chooser was started for a result.
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		s.findViewById(R.id.rlAbout).performClick();
		// The about page shows the version name "1.0".
		assertEquals("1.0", text(next(s), R.id.tvAboutVerson));
	}
}
