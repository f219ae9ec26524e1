/*
 * Covers the message hub and its list screens (private letters, notices, comment messages and
 * purchase history), including unread counts, read marking, deletion, links and failed pulls.
 * fromHub opens MyMessageActicity, taps a row, checks the class of the started screen and builds
 * that screen from the same intent. The list helpers read rows through the PullToRefreshListView's
 * inner ListView and skip header and footer views, so indices and counts cover data rows only.
 * Test data goes into server.store, and read state and deletions are checked there afterwards.
 */
package com.talvitra.qiao.client.message;

import static com.talvitra.qiao.client.Screens.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends Host {

	private static String me() {
		return UserUtil.getUserId(RuntimeEnvironment.getApplication());
	}

	/** Opens the hub and taps one of its rows; returns the list screen it starts, settled. */
	private static Activity fromHub(int row, Class<? extends Activity> screen) {
		// The hub gets an empty map under IntentUtil.MAPKEY.
		Activity hub = Robolectric.buildActivity(MyMessageActicity.class, new Intent().putExtra(IntentUtil.MAPKEY, new HashMap<String, String>())).setup().get();
		hub.findViewById(row).performClick();
		// getNextStartedActivity consumes the recorded intent, so each tap's intent is read only
		// once.
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, next).setup().get();
		settle();
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lvTeacherList)).getRefreshableView();
	}

	private static View row(ListView lv, int i) {
		// Header views come first in the adapter, so data row i sits at position headers + i.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static TextView head(ListView lv, int id) {
		// Each header view is built fresh, and the first header that holds the id is built a
		// second time to return the view.
		for (int i = 0; i < lv.getHeaderViewsCount(); i++)
			if (lv.getAdapter().getView(i, null, lv).findViewById(id) != null)
				return lv.getAdapter().getView(i, null, lv).findViewById(id);
		throw new AssertionError("no header view");
	}

	private static int rows(ListView lv) {
		// For example, 2 headers, 3 data rows and 1 footer give a count of 6, and 6 - 2 - 1 = 3.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void guestLogsInFromTheMessageIconAndTheHubShowsUnreadCounts() {
		String email = newUser("hubuser");
		server.store.addMessage("10", "s1", me(), "hello");
		// Deleting the stored user leaves the app as a guest, while the account and its letter
		// stay on the server.
		UserUtil.deleteUser(RuntimeEnvironment.getApplication());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup rg = main.findViewById(R.id.rg_main);
		// The last radio button opens the tab that holds the message icon.
		rg.getChildAt(rg.getChildCount() - 1).performClick();
		settle();
		main.findViewById(R.id.ivMessage).performClick();
		// As a guest, the icon leads to login instead of the hub.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		logIn(email, "secret12");
		// After login the main screen starts the hub itself; the wait ends once that intent is
		// recorded, and peek leaves it in place for the build below.
		settle(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity a = Robolectric.buildActivity(MyMessageActicity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		// With one letter seeded, the hub shows 1 for letters and 2 for notices, and hides the
		// comment count.
		assertEquals("1", ((TextView) a.findViewById(R.id.tvPrivateLetter)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.tvNotify)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tvComments).getVisibility());
	}

	@Test
	public void privateLettersListConversationsMarkReadDeleteAndOpenChat() {
		newUser("letters");
		String me = me();
		server.store.addMessage("10", "s1", me, "老师好");
		server.store.addMessage("10", "t2", me, "第一条");
		server.store.addMessage("10", "t2", me, "第二条");
		Activity a = fromHub(R.id.rlPrivateLetter, MyPrivateLetterActicity.class);
		ListView lv = list(a);
		// Three letters from two senders make two conversations.
		assertEquals(2, rows(lv));
		View first = row(lv, 0);
		// t2's conversation shows its latest letter and a count of 2.
		assertEquals("第二条", ((TextView) first.findViewById(R.id.tvPriLetterContent)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.tvPriLetterNum)).getText().toString());
		// Opening the list marks every type "10" letter to this user as read, with state "1".
		assertTrue(server.store.where("messages", "receiver", me).stream().filter(m -> m.s("mtype").equals("10")).allMatch(m -> m.s("state").equals("1")));
		// Tapping the row opens the chat with that sender's id.
		first.findViewById(R.id.rlPriLetter).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t2", ((Map) chat.getSerializableExtra(IntentUtil.MAPKEY)).get("id"));
		row(lv, 1).findViewById(R.id.btnDelete).performClick();
		settle();
		assertEquals(1, rows(lv));
		// Deleting a conversation marks its letters with a "del" + user id key instead of removing
		// them from the store.
		assertTrue(server.store.where("messages", "sender", "s1").stream().filter(m -> m.s("receiver").equals(me)).allMatch(m -> m.containsKey("del" + me)));
	}

	@Test
	public void noticesListedMarkedReadAndTheirLinksOpenLessonAndTeacher() {
		newUser("notices");
		Activity a = fromHub(R.id.rlNotify, MyNotifyActicity.class);
		ListView lv = list(a);
		assertEquals(2, rows(lv));
		assertTrue(server.store.where("messages", "receiver", me()).stream().allMatch(m -> m.s("state").equals("1")));
		TextView tv = row(lv, 0).findViewById(R.id.tvNotifyContent);
		Spanned text = (Spanned) tv.getText();
		Map<String, ClickableSpan> links = new HashMap<>();
		// Maps the covered text of each clickable span to the span, so links are found by the
		// words they cover.
		for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class))
			links.put(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString(), s);
		links.get("法式甜点入门").onClick(tv);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), play.getComponent().getClassName());
		// The lesson link passes its id as a string extra and "notifyPlay" under
		// IntentUtil.STRINGKEY.
		assertEquals("2", play.getStringExtra(IntentUtil.MAPKEY));
		assertEquals("notifyPlay", play.getStringExtra(IntentUtil.STRINGKEY));
		links.get("王小厨").onClick(tv);
		Intent teacher = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherHomeActivity.class.getName(), teacher.getComponent().getClassName());
		// The teacher link passes the notice id in the map.
		assertEquals("1", ((Map) teacher.getSerializableExtra(IntentUtil.MAPKEY)).get("notifyid"));
	}

	@Test
	public void commentMessagesReplyToTheTappedLineAndCountNewOnesLive() {
		newUser("cmuser");
		String me = me();
		long t = server.store.now();
		for (String l : new String[] {"l3", "l4"}) {
			// For each lesson this adds the user's question to t2, t2's answer that references it
			// with a later creatime, and a type "30" message for the answer.
			server.store.t("comments").add(new Row().with("id", "c40" + l, "lessonid", l, "memberid", me, "content", "问题" + l, "btype", "1", "referenceid", "", "receiver", "t2", "creatime", t));
			server.store.t("comments").add(new Row().with("id", "r40" + l, "lessonid", l, "memberid", "t2", "content", "回答" + l, "btype", "1", "referenceid", "c40" + l, "receiver", me, "creatime", t + 1));
			server.store.addMessage("30", "t2", me, "回答" + l);
		}
		// Opening and closing a chat with t2 performs the sign-in whose flag is awaited, before
		// the live notice below is queued.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, new HashMap<>(Map.of("id", "t2", "nickname", "李老师")))).setup();
		settle(() -> UserUtil.getHuanXinLogin(chat.get()));
		chat.pause().stop().destroy();
		Activity a = fromHub(R.id.rlComments, MyCommentsMessageActicity.class);
		ListView lv = list(a);
		assertEquals(2, rows(lv));
		assertTrue(server.store.where("messages", "receiver", me).stream().filter(m -> m.s("mtype").equals("30")).allMatch(m -> m.s("state").equals("1")));
		// Tapping a comment's text opens the reply bar, addressed to its author.
		row(lv, 0).findViewById(R.id.tvCMRContent).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llBottom).getVisibility());
		assertEquals("回复：李老师", ((TextView) a.findViewById(R.id.etReplayContent)).getHint().toString());
		a.findViewById(R.id.btnSend).performClick();
		// Sending with no text is refused with a toast.
		assertEquals("亲，写点什么吧", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etReplayContent, "明白了");
		a.findViewById(R.id.btnSend).performClick();
		settle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		Row reply = server.store.find("comments", "content", "明白了");
		assertEquals("t2", reply.s("receiver"));
		// The reply goes to t2 and references one of the user's question comments, whose ids begin
		// with "c40".
		assertTrue(reply.s("referenceid").startsWith("c40"));
		// A live type "30" notice raises the header counter of new comments.
		server.store.queueNotice(me, "t2", "30", "新评论");
		TextView counter = head(lv, R.id.tvCMNewNum);
		settle(() -> counter.getVisibility() == View.VISIBLE);
		assertEquals("有1条新评论", counter.getText().toString());
	}

	@Test
	public void aFailedPullEndsItsRefreshAndTheCommentScreenHearsNoEmojiOnceClosed() {
		logIn("teacher@qiao.example", "teach123");
		// An order row for t1 gives the purchase history list a row to refresh.
		server.store.t("orders").add(new Row().with("id", "o22", "userid", "t1", "otype", "rechargeQD", "title", "10个巧豆", "price", "10", "status", "1", "creatime", server.store.now()));
		ActivityController<MyCommentsMessageActicity> comments = Robolectric.buildActivity(MyCommentsMessageActicity.class).setup();
		settle();
		// Notices and letters are opened from the hub, the comment screen is built above, and
		// purchase history is built here; each must show at least one row before pulling.
		for (Activity a : new Activity[] {fromHub(R.id.rlNotify, MyNotifyActicity.class), fromHub(R.id.rlPrivateLetter, MyPrivateLetterActicity.class),
				comments.get(), Robolectric.buildActivity(MyPurchaseHistoryActivity.class).setup().get()}) {
			settle();
			PullToRefreshListView ptr = a.findViewById(R.id.lvTeacherList);
			assertTrue(rows(ptr.getRefreshableView()) > 0);
			// Reset so the toast checked below can only come from this pull.
			ShadowToast.reset();
			serverDown(() -> pull(ptr, false));
			// After a failed pull the refresh indicator must stop; the class name labels the
			// screen that failed.
			assertFalse(a.getClass().getSimpleName(), ptr.isRefreshing());
			assertEquals(a.getString(R.string.request_wrong), ShadowToast.getTextOfLatestToast());
			serverDown(() -> pull(ptr, true));
			assertFalse(a.getClass().getSimpleName(), ptr.isRefreshing());
			// The other pull form puts the failure text in the tvType label instead.
			assertEquals(a.getString(R.string.request_wrong), ((TextView) a.findViewById(R.id.tvType)).getText().toString());
		}
		comments.pause().stop().destroy();
		// With the comment screen destroyed, an emoji send must not reach its reply field, which
		// stays empty.
		FaceUtil.send(RuntimeEnvironment.getApplication(), FaceUtil.getFace0().get(0));
		settle();
		assertEquals("", ((TextView) comments.get().findViewById(R.id.etReplayContent)).getText().toString());
	}
}
