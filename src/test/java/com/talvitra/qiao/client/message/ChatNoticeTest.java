/*
 * Drives the chat client through Robolectric against the stub server from Host and checks which
 * incoming notices become system notifications. A shadow of NotificationManager records each
 * posted ticker in a static list, so tests clear that list before counting. The chat screen is
 * opened first, and the tests wait for its sign-in flag before queueing any notice. Notices are
 * queued on the server store, and settle polls until the recorded tickers, the posted
 * notifications or the broadcasts reach the expected state.
 */
package com.talvitra.qiao.client.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.Screens;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.NotifyNewMessageUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatNoticeTest.Tickers.class)
public class ChatNoticeTest extends Host {

	/** Records the ticker of every notification the app posts, in order. */
	@Implements(NotificationManager.class)
	public static class Tickers extends ShadowNotificationManager {
		/**
		 * Static, so it outlives each test; a test that counts entries has to clear it first.
		 */
		static final List<String> seen = new ArrayList<>();

		@Implementation
		protected void notify(String tag, int id, Notification n) {
			// String.valueOf turns a missing ticker into "null" rather than failing, and the super
			// call keeps the record that ShadowNotificationManager queries read.
			seen.add(String.valueOf(n.tickerText));
			super.notify(tag, id, n);
		}
	}

	private ActivityController<ChatActivity> chatWithT1() {
		HashMap<String, String> m = new HashMap<>();
		m.put("id", "t1");
		m.put("nickname", "王小厨");
		// setup drives the screen to resumed, with the peer's id and nickname in the map under
		// IntentUtil.MAPKEY.
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, m)).setup();
	}

	@Test
	public void chatScreenSignsInToTheChatService() {
		newUser("chatuser");
		// The flag starts false for a fresh user, so its becoming true shows that opening the chat
		// screen performed the sign-in.
		assertFalse(UserUtil.getHuanXinLogin(RuntimeEnvironment.getApplication()));
		Activity a = chatWithT1().get();
		settle(() -> UserUtil.getHuanXinLogin(a));
	}

	@Test
	public void noticeFromAnotherUserBecomesANotificationOnlyInFront() {
		newUser("listener");
		ActivityController<ChatActivity> chat = chatWithT1();
		Activity a = chat.get();
		settle(() -> UserUtil.getHuanXinLogin(a));
		String me = UserUtil.getUserId(a);
		// Cleared only after sign-in, so notices from earlier steps or a former test cannot shift
		// the indices read below.
		Tickers.seen.clear();
		server.store.queueNotice(me, "t2", "10", "下课了f01");
		settle(() -> !Tickers.seen.isEmpty());
		// The ticker is the sender id, then the text, with the trailing face code f01 shown as
		// "[表情]".
		assertEquals("t2: 下课了[表情]", Tickers.seen.get(0));
		// With the chat closed and the main screen opened, a notice must still notify while
		// another screen of the app is in front.
		chat.pause().stop().destroy();
		Activity main = Screens.open(MainActivity.class, null);
		server.store.queueNotice(me, "t2", "10", "明早八点上课f02");
		settle(() -> Tickers.seen.size() == 2);
		assertEquals("t2: 明早八点上课[表情]", Tickers.seen.get(1));
		// Reporting the app's only process as cached makes the app look backgrounded to
		// ActivityManager.
		RunningAppProcessInfo back = new RunningAppProcessInfo(a.getPackageName(), 1, null);
		back.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(back));
		server.store.queueNotice(me, "t2", "10", "明天见");
		// Three matching broadcasts prove the third notice reached the app, so a count still at 2
		// afterwards means it was dropped for being in the background, not still in flight.
		settle(() -> shadowOf(a.getApplication()).getBroadcastIntents().stream().filter(i -> "easemob.newmsg".equals(i.getAction())).count() == 3);
		// One more settle lets any late notification post before the count is checked.
		settle();
		assertEquals(2, Tickers.seen.size());
	}

	@Test
	public void aNoticeInFrontStaysShownUntilTheNextOneReplacesIt() {
		// the notifier keeps the application of its first use, which may be a former test's
		ReflectionHelpers.setStaticField(NotifyNewMessageUtil.class, "mUtil", null);
		newUser("reader");
		Activity a = chatWithT1().get();
		settle(() -> UserUtil.getHuanXinLogin(a));
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
		for (String text : new String[] {"第一条", "第二条"}) {
			server.store.queueNotice(UserUtil.getUserId(a), "t2", "10", text);
			// Waiting for exactly one notification whose ticker is the newest text shows that the
			// second notice replaced the first instead of adding a second entry.
			settle(() -> nm.size() == 1 && String.valueOf(nm.getAllNotifications().get(0).tickerText).equals("t2: " + text));
		}
	}
}
