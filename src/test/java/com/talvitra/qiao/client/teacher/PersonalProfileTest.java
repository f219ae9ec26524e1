/*
 * Drives the profile page of member t2 through the stub server while signed out. An action that
 * needs an account opens LoginActivity first and is carried out after logIn. The first test
 * follows, chats and unfollows. The second shows that only the page whose chat was asked for opens
 * it, and that a failed pull-up ends its refresh.
 */
package com.talvitra.qiao.client.teacher;

import static com.talvitra.qiao.client.Screens.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.message.ChatActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalProfileTest extends Host {

	@Test
	public void guestFollowsAfterLoginThenChatsAndUnfollows() {
		String email = newUser("follower");
		String me = UserUtil.getUserId(RuntimeEnvironment.getApplication());
		// The account now exists on the server but the app is signed out; me was read while still
		// signed in.
		UserUtil.deleteUser(RuntimeEnvironment.getApplication());
		HashMap<String, String> m = new HashMap<>();
		m.put("id", "t2");
		Activity a = Robolectric.buildActivity(PersonalProfileActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, m)).setup().get();
		settle();
		assertEquals("李老师", ((TextView) a.findViewById(R.id.tvPPName)).getText().toString());
		// Following as a guest starts LoginActivity instead. After logIn and settle, the pending
		// follow completes, adds one follows row and shows the private-chat bar.
		a.findViewById(R.id.rlAttention).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		logIn(email, "secret12");
		settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.where("follows", "userid", me).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llPriChat1).getVisibility());
		a.findViewById(R.id.rlBottoms).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李老师", ((Map) chat.getSerializableExtra(IntentUtil.MAPKEY)).get("nickname"));
		// btnRight opens a popup whose tvPhoto entry unfollows. Afterwards the llBottoms bar is
		// visible again and its chat button still opens ChatActivity.
		a.findViewById(R.id.btnRight).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvPhoto).performClick();
		settle();
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.where("follows", "userid", me).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.llBottoms).getVisibility());
		a.findViewById(R.id.llPrivateChat).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoginOpensTheChatOnlyWhereAskedWithItsUserAndAFailedPullUpEnds() {
		String email = newUser("asker");
		UserUtil.deleteUser(RuntimeEnvironment.getApplication());
		Activity[] seen = new Activity[2];
		// Two identical pages are open at once, so the test can tell which one the chat after
		// login is started from.
		for (int i = 0; i < 2; i++)
			seen[i] = Robolectric.buildActivity(PersonalProfileActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, new HashMap<>(Map.of("id", "t2")))).setup().get();
		settle();
		seen[1].findViewById(R.id.llPrivateChat).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(seen[1]).getNextStartedActivity().getComponent().getClassName());
		logIn(email, "secret12");
		settle();
		Intent chat = shadowOf(seen[1]).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李老师", ((Map) chat.getSerializableExtra(IntentUtil.MAPKEY)).get("nickname"));
		// The first page never asked for chat, so nothing is started from it.
		assertNull(shadowOf(seen[0]).getNextStartedActivity());
		PullToRefreshBase<?> more = seen[1].findViewById(R.id.mScrollView);
		// With the server down the pull from the end fails; refreshing must stop and the
		// request_wrong toast show.
		serverDown(() -> pull(more, false));
		assertFalse(more.isRefreshing());
		assertEquals(seen[1].getString(R.string.request_wrong), ShadowToast.getTextOfLatestToast());
	}
}
