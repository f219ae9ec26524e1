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
import com.talvitra.qiao.client.utils.IntentUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatNoticeTest.Tickers.class)
public class ChatNoticeTest extends Host {

	/** Records the ticker of every notification, since the app cancels each right after notify. */
	@Implements(NotificationManager.class)
	public static class Tickers extends ShadowNotificationManager {
		static final List<String> seen = new ArrayList<>();

		@Implementation
		protected void notify(String tag, int id, Notification n) {
			seen.add(String.valueOf(n.tickerText));
			super.notify(tag, id, n);
		}
	}

	private Activity chatWithT1() {
		HashMap<String, String> m = new HashMap<>();
		m.put("id", "t1");
		m.put("nickname", "王小厨");
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, m)).setup().get();
	}

	@Test
	public void job67_chatScreenSignsInToTheChatService() {
		newUser("chatuser");
		assertFalse(UserUtil.getHuanXinLogin(RuntimeEnvironment.getApplication()));
		Activity a = chatWithT1();
		settle(() -> UserUtil.getHuanXinLogin(a));
	}

	@Test
	public void job68_noticeFromAnotherUserBecomesANotificationOnlyInFront() {
		newUser("listener");
		Activity a = chatWithT1();
		settle(() -> UserUtil.getHuanXinLogin(a));
		String me = UserUtil.getUserId(a);
		Tickers.seen.clear();
		server.store.queueNotice(me, "t2", "10", "下课了f01");
		settle(() -> !Tickers.seen.isEmpty());
		assertTrue(Tickers.seen.get(0), Tickers.seen.get(0).startsWith("t2: ") && Tickers.seen.get(0).contains("下课了[表情]"));
		RunningAppProcessInfo back = new RunningAppProcessInfo(a.getPackageName(), 1, null);
		back.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(back));
		server.store.queueNotice(me, "t2", "10", "明天见");
		settle(() -> shadowOf(a.getApplication()).getBroadcastIntents().stream().filter(i -> "easemob.newmsg".equals(i.getAction())).count() == 2);
		settle();
		assertEquals(1, Tickers.seen.size());
	}
}
