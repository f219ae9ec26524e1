/*
 * Tests the one-to-one chat screen against the stub server: history paging, sending, failed sends,
 * live incoming letters and the emoji delete key. Each test signs up a peer and then a reader
 * through peer, which leaves the reader signed in. The test then opens ChatActivity with the
 * peer's id and nickname in the IntentUtil.MAPKEY map. Messages are seeded or read back through
 * server.store, and serverDown wraps the steps that must see the server fail.
 */
package com.talvitra.qiao.client.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.Screens;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Host {

	/** Signs up a peer, then the reader who chats with it; returns the peer's id. */
	private static String peer() {
		newUser("peer");
		// The id is read here because the second sign-up replaces the signed-in user.
		String peer = UserUtil.getUserId(RuntimeEnvironment.getApplication());
		newUser("reader");
		return peer;
	}

	private static Activity chat(String peer) {
		// Copied into a HashMap, which is Serializable, so it can go through putExtra.
		return Screens.open(ChatActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, new HashMap<>(Map.of("id", peer, "nickname", "peer"))));
	}

	@Test
	public void olderHistoryLoadsOncePerScrollToTheTopAndEmojiDeleteStopsAtTheStart() {
		String peer = peer();
		// 25 letters from the peer: the first page holds 20, which leaves 5 for one older page.
		for (int i = 0; i < 25; i++)
			server.store.addMessage("10", peer, UserUtil.getUserId(RuntimeEnvironment.getApplication()), "第" + i + "条");
		Activity a = chat(peer);
		ListView lv = a.findViewById(R.id.lvChat);
		assertEquals(20, lv.getAdapter().getCount());
		// Selecting row 0 puts the list at its top, the position the scroll listener checks.
		lv.setSelection(0);
		settle();
		// at the top: one load fails, then the list stops there twice while the next page is under way
		AbsListView.OnScrollListener top = shadowOf(lv).getOnScrollListener();
		serverDown(() -> top.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		// Two more idle events arrive while the retried page loads; after settling, only the five
		// older letters were added (20 + 5 = 25), so neither event repeated the load.
		top.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		top.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(25, lv.getAdapter().getCount());
		// the emoji panel's delete key with the cursor at the start
		EditText et = a.findViewById(R.id.etChatContent);
		et.setText("f01");
		et.setSelection(0);
		// Entry 20 of the first face page acts as the delete key here; with the cursor at 0 there
		// is nothing before it, so the text stays unchanged.
		FaceUtil.send(a, FaceUtil.getFace0().get(20));
		settle();
		assertEquals("f01", et.getText().toString());
		// two characters in, no face code stands before the cursor: one character goes
		et.setSelection(2);
		FaceUtil.send(a, FaceUtil.getFace0().get(20));
		settle();
		// Only the "0" before the cursor in "f01" is removed, which gives "f1".
		assertEquals("f1", et.getText().toString());
	}

	@Test
	public void chatListsHistorySendsAndAddsTheLetterPushedWhileOpen() {
		String peer = peer();
		String me = UserUtil.getUserId(RuntimeEnvironment.getApplication());
		server.store.addMessage("10", peer, me, "在吗");
		server.store.addMessage("10", me, peer, "在");
		Activity a = chat(peer);
		ListView lv = a.findViewById(R.id.lvChat);
		assertEquals(2, lv.getAdapter().getCount());
		a.findViewById(R.id.btnSend).performClick();
		// An empty send is refused with a toast.
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etChatContent, "周末上课f01");
		a.findViewById(R.id.btnSend).performClick();
		settle(() -> server.store.where("messages", "receiver", peer).stream().anyMatch(r -> r.s("content").equals("周末上课f01")));
		// The sent letter adds a third row to the two loaded from history.
		assertEquals(3, lv.getAdapter().getCount());
		server.store.addMessage("10", peer, me, "好的");
		// The letter is stored and a notice queued, the way an incoming letter arrives; the open
		// chat adds it as the fourth row, on the left side.
		server.store.queueNotice(me, peer, "10", "好的");
		settle(() -> lv.getAdapter().getCount() == 4);
		settle();
		assertEquals("好的", ((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.tvChatContentLeft)).getText().toString());
	}

	@Test
	public void aMessageIsPostedOnceAndOneWhoseSendingFailsIsMarkedAndNotPostedAgain() {
		String peer = peer();
		Activity a = chat(peer);
		ListView lv = a.findViewById(R.id.lvChat);
		serverDown(() -> {
			type(a, R.id.etChatContent, "发不出去");
			a.findViewById(R.id.btnSend).performClick();
		});
		settle();
		// The row of the letter that failed shows its status marker.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.msg_status).getVisibility());
		for (String text : new String[] {"一", "二"}) {
			type(a, R.id.etChatContent, text);
			a.findViewById(R.id.btnSend).performClick();
			// Idling between sends lets each click finish on the main thread before the next text
			// is typed.
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		StringBuilder sent = new StringBuilder();
		// Only type "10" rows are joined, in store order, so "一二" means each letter reached the
		// server once and the failed one was never sent again.
		server.store.where("messages", "receiver", peer).forEach(r -> sent.append(r.s("mtype").equals("10") ? r.s("content") : ""));
		assertEquals("一二", sent.toString());
	}
}
