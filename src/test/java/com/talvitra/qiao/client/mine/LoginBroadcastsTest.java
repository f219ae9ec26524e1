/*
 * Checks that the Mine tab of MainActivity follows logins and logouts made elsewhere. The tab's
 * name text changes with the session, and so does the screen the head icon opens. After the
 * activity is destroyed, a further login must still run without throwing.
 */
package com.talvitra.qiao.client.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginBroadcastsTest extends Host {

	/**
	 * Clicks the head icon and returns the class name of the activity it started.
	 */
	private static String headOpens(Activity main) {
		main.findViewById(R.id.ivHead).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginAndLogoutReachTheOpenMineTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity main = c.get();
		((ViewGroup) main.findViewById(R.id.rg_main)).getChildAt(3).performClick();
		settle();
		TextView name = main.findViewById(R.id.tvLoginPic);
		assertEquals("点击头像登录", name.getText().toString());
		logIn("student@qiao.example", "study123");
		settle();
		assertEquals("小明同学", name.getText().toString());
		assertEquals(MyPersonInformationActivity.class.getName(), headOpens(main));
		Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.btnExitLogin).performClick();
		// Logout waits for a confirm dialog, and its confirm button ends the session.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		settle();
		// After logout the name is empty, not the prompt shown before the first login.
		assertEquals("", name.getText().toString());
		assertEquals(LoginActivity.class.getName(), headOpens(main));
		// once the screen is closed, a login reaches its tab no more
		c.pause().stop().destroy();
		// No assertion follows, so the test passes only if this login, sent after destroy, throws
		// nothing.
		logIn("student@qiao.example", "study123");
	}
}
