/*
 * Covers the main lesson player, WXPayEntryActivity, against the stub server. It checks preview or
 * full playback, joining (with and without an invitation code, and as a guest through login),
 * likes, comments, the detail and sections tabs, exercises, attachments and sharing. Most tests
 * open a lesson through open(), which gives the video a 1200000 ms duration, so seek positions are
 * shares of 20 minutes. The helpers tab, list, row, rows and head find fragment views and list
 * rows while skipping header and footer views. dragAfterJumpDeleteFaceAndDestroy is public so
 * VideoPlayActivityTest can run the same checks on the other player.
 */
package com.talvitra.qiao.client.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.Screens;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.teacher.HaveStudentsFragment;
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.videoplay.AttachmentActivity;
import com.talvitra.qiao.client.videoplay.KnowlegeFragment;
import com.talvitra.qiao.client.videoplay.PreviewPicActivity;
import com.talvitra.qiao.client.videoplay.VideoCommentsFragment;
import com.talvitra.qiao.client.videoplay.WorkBookActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Host {
	/**
	 * Prefixes of the full and preview video paths; a lesson id and ".mp4" are added to them.
	 */
	private static final String FULL = "http://video.example/getLessonMP4/true_", PREVIEW = "http://video.example/getLessonMP4Overiew/false_";

	/**
	 * The duration is set before settle, so any seek or progress math done while loading sees
	 * 1200000 ms rather than zero.
	 */
	private static WXPayEntryActivity open(Intent in) {
		WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, in).setup().get();
		shadowOf(video(a)).setDuration(1200000);
		settle();
		return a;
	}

	private static WXPayEntryActivity open(String lessonId) {
		return open(new Intent().putExtra(IntentUtil.MAPKEY, lessonId));
	}

	private static String me() {
		return UserUtil.getUserId(RuntimeEnvironment.getApplication());
	}

	private static VideoView video(Activity a) {
		return a.findViewById(R.id.videoview);
	}

	/** The view of the player's fragment of that class (a tab, or a page of faces). */
	private static View tab(FragmentActivity a, Class<? extends Fragment> c) {
		// Returns the view of the first fragment of that class and fails the test if none is
		// attached.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + c.getSimpleName());
	}

	/** The list of the player's tab held by a fragment of that class. */
	private static ListView list(FragmentActivity a, Class<? extends Fragment> c) {
		// Every tab list in the player sits inside a pull-to-refresh view with the same id, so the
		// fragment class is what tells them apart.
		return ((PullToRefreshListView) tab(a, c).findViewById(R.id.lvTeacherList)).getRefreshableView();
	}

	private static View row(ListView lv, int i) {
		// Adds the header count so that index i means the i-th data row, not a header.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static int rows(ListView lv) {
		// Counts only data rows. For example, an adapter count of 4 with 1 header and 1 footer
		// gives 2.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view of that id in the list's own header (the pull-to-refresh header comes first). */
	private static View head(ListView lv, int id) {
		// Searches each header position for one holding that id, because the pull-to-refresh
		// header comes first and the list's own header comes after it.
		for (int i = 0; i < lv.getHeaderViewsCount(); i++)
			if (lv.getAdapter().getView(i, null, lv).findViewById(id) != null)
				return lv.getAdapter().getView(i, null, lv);
		throw new AssertionError("no header view");
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Takes the next started intent off the queue and checks that it targets that screen class.
	 */
	private static Intent next(Activity a, Class<?> screen) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void playsPreviewOrFullByTheDetailFlagsAndShowsNoDataForAnUnknownLesson() {
		// The id "2" under the "notifyPlay" flag must open lesson l2, and a guest gets its preview
		// video.
		WXPayEntryActivity a = open(new Intent().putExtra(IntentUtil.MAPKEY, "2").putExtra(IntentUtil.STRINGKEY, "notifyPlay"));
		assertEquals("法式甜点入门", ((TextView) a.findViewById(R.id.tvVideoTitle)).getText().toString());
		assertEquals(PREVIEW + "l2.mp4", shadowOf(video(a)).getVideoPath());
		logIn("student@qiao.example", "study123");
		a = open("l1");
		assertEquals(FULL + "l1.mp4", shadowOf(video(a)).getVideoPath());
		assertTrue(video(a).isPlaying());
		// An unknown lesson id shows the no-data text instead of failing.
		a = open("nosuch");
		assertEquals("暂无数据", ((TextView) a.findViewById(R.id.tvType)).getText().toString());
		// a lesson without preview that the user has not joined: nothing plays, also after Home and back
		newUser("nopreview");
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, "l3")).setup();
		shadowOf(video(c.get())).setDuration(1200000);
		settle();
		assertFalse(video(c.get()).isPlaying());
		// Home and back must not start a video that was never allowed to play.
		c.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle();
		c.pause().stop().restart().start().resume();
		assertFalse(video(c.get()).isPlaying());
	}

	@Test
	public void memberJoinsAFreeLessonWithoutPreviewAndGetsTheFullVideoAfterAnInvitationCodeIfAsked() {
		newUser("joiner");
		WXPayEntryActivity a = open("l3");
		assertFalse(video(a).isPlaying());
		// For a lesson without a preview, the join popup shows as soon as the player opens.
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.btnJoin).performClick();
		settle();
		assertTrue(server.store.enrolled(me(), "l3"));
		assertFalse(popup().isShowing());
		assertEquals(FULL + "l3.mp4", shadowOf(video(a)).getVideoPath());
		assertTrue(video(a).isPlaying());
		// Joining also sets the stored study-new flag for the app.
		assertTrue(SharedPreUtil.getStutyNew(a));
		// a free lesson that asks for an invitation code
		Row l3i = new Row();
		l3i.putAll(server.store.find("lessons", "id", "l3"));
		server.store.t("lessons").add(l3i.with("id", "l3i", "seqno", 99, "inviteflag", "1", "invitecode", "YQ3", "status", "draft"));
		a = open("l3i");
		View join = popup().getContentView();
		assertEquals(View.VISIBLE, join.findViewById(R.id.ivCode).getVisibility());
		// Enters a wrong code and then the right one through the code popup. Afterwards the latest
		// toast is still the wrong-code message and the user is not yet enrolled; the next join
		// tap is what enrols.
		for (String code : new String[] {"WRONG", "YQ3"}) {
			join.findViewById(R.id.btnJoin).performClick();
			((TextView) popup().getContentView().findViewById(R.id.etInputCode)).setText(code);
			popup().getContentView().findViewById(R.id.btnInputCodeConfirm).performClick();
			settle();
		}
		assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.enrolled(me(), "l3i"));
		join.findViewById(R.id.btnJoin).performClick();
		settle();
		assertTrue(server.store.enrolled(me(), "l3i"));
		assertTrue(video(a).isPlaying());
	}

	@Test
	public void guestJoinGoesThroughLoginWhichEnrolsAndPlays() {
		String email = newUser("guestjoin");
		String me = me();
		// Deletes only the local user; the user id was saved first so enrolment can still be
		// checked on the server.
		UserUtil.deleteUser(RuntimeEnvironment.getApplication());
		WXPayEntryActivity a = open("l3");
		popup().getContentView().findViewById(R.id.btnJoin).performClick();
		Intent login = next(a, LoginActivity.class);
		// The login intent carries the lesson id, which is how the login screen knows which lesson
		// to join afterwards.
		assertEquals("l3", login.getStringExtra(IntentUtil.MAPKEY));
		Activity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(l, R.id.etEmail, email);
		type(l, R.id.etPassword, "secret12");
		l.findViewById(R.id.btnLogin).performClick();
		settle();
		assertTrue(server.store.enrolled(me, "l3"));
		assertTrue(video(a).isPlaying());
	}

	@Test
	public void likeNeedsLoginThenCountsOnce() {
		WXPayEntryActivity a = open("l3");
		// A guest's like goes to the login screen rather than to the server.
		a.findViewById(R.id.ivSomePraise).performClick();
		next(a, LoginActivity.class);
		newUser("liker");
		a.findViewById(R.id.ivSomePraise).performClick();
		settle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// After one like the button stops being clickable, which is how the like is counted only
		// once.
		assertFalse(a.findViewById(R.id.ivSomePraise).isClickable());
		assertEquals(1, server.store.where("likes", "userid", me()).size());
	}

	@Test
	public void guestRepliesAfterLoginAndTheCommentListReloads() {
		String email = newUser("commenter");
		String me = me();
		UserUtil.deleteUser(RuntimeEnvironment.getApplication());
		// Seeds a top-level comment on l3 and a reply to it (its referenceid is "cj29"), so the
		// first row has a nested reply line.
		server.store.t("comments").add(new Row().with("id", "cj29", "lessonid", "l3", "memberid", "s1", "content", "老师讲得好", "creatime", 1L, "referenceid", "", "receiver", "t2"));
		server.store.t("comments").add(new Row().with("id", "cj29r", "lessonid", "l3", "memberid", "t2", "content", "谢谢f02", "creatime", 2L, "referenceid", "cj29", "receiver", "s1"));
		WXPayEntryActivity a = open("l3");
		a.findViewById(R.id.rlComments).performClick();
		settle();
		ListView lv = list(a, VideoCommentsFragment.class);
		settle(() -> rows(lv) > 0);
		assertEquals("老师讲得好", ((TextView) row(lv, 0).findViewById(R.id.tvCommentsContent)).getText().toString());
		TextView reply = ((ViewGroup) row(lv, 0).findViewById(R.id.lvReplay)).getChildAt(0).findViewById(R.id.tvContent);
		Spanned line = (Spanned) reply.getText();
		// The reply line holds exactly one image span, which comes from the face code in the reply
		// text.
		assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
		int toasts = ShadowToast.shownToastCount();
		// Clicking the names in the reply line must not raise a toast; the toast count before and
		// after must match.
		for (ClickableSpan name : line.getSpans(0, line.length(), ClickableSpan.class))
			name.onClick(reply);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The reply button sits in the list's own header, so it is found through head() rather
		// than as a row.
		head(lv, R.id.btnReplay).findViewById(R.id.btnReplay).performClick();
		settle();
		next(a, LoginActivity.class);
		logIn(email, "secret12");
		// After login the reply bar is shown without a second tap.
		assertEquals(View.VISIBLE, a.findViewById(R.id.llBottom).getVisibility());
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("亲，写点什么吧", ShadowToast.getTextOfLatestToast());
		type(a, R.id.etReplayContent, "学会了f01");
		a.findViewById(R.id.btnSend).performClick();
		settle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.where("comments", "memberid", me).size());
		// After the send the list reloads to two top-level rows; the seeded reply stays nested
		// under its parent.
		assertEquals(2, rows(lv));
		// a pull that brings the next page ends its refresh
		List<Row> more = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			more.add(new Row().with("id", "cj29p" + i, "lessonid", "l3", "memberid", "s1", "content", "第" + i + "条", "creatime", 3L + i, "referenceid", "", "receiver", "t2"));
		// Twenty extra comments give the pull a next page to fetch; they are removed again right
		// after the pull so later checks see only the original rows.
		server.store.t("comments").addAll(more);
		PullToRefreshListView ptr = tab(a, VideoCommentsFragment.class).findViewById(R.id.lvTeacherList);
		Screens.pull(ptr, false);
		settle();
		server.store.t("comments").removeAll(more);
		// The pull must end its refresh; afterwards the list holds 4 rows.
		assertFalse(ptr.isRefreshing());
		assertEquals(4, rows(lv));
		// Tapping a commenter's picture opens that member's profile, with "memberId" taken from
		// the comment.
		row(lv, 1).findViewById(R.id.riCommentsPic).performClick();
		assertEquals("s1", ((Map) next(a, PersonalProfileActivity.class).getSerializableExtra(IntentUtil.MAPKEY)).get("memberId"));
	}

	@Test
	public void detailTabShowsLessonTeacherAndClassmates() {
		newUser("classmate");
		// A study row makes the new user a classmate of l3, so the user's name appears in the list
		// next to the seeded classmate.
		server.store.t("study").add(new Row().with("userid", me(), "lessonid", "l3", "creatime", 1L));
		WXPayEntryActivity a = open("l3");
		a.findViewById(R.id.rlDetail).performClick();
		settle();
		ListView lv = list(a, HaveStudentsFragment.class);
		// Waits until there is more than one row, because the classmate list loads after the tab
		// opens.
		settle(() -> rows(lv) > 1);
		View head = head(lv, R.id.tvVideoName);
		assertEquals("日常英语口语", ((TextView) head.findViewById(R.id.tvVideoName)).getText().toString());
		assertEquals("李老师", ((TextView) head.findViewById(R.id.tvName)).getText().toString());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++)
			names.add(((TextView) row(lv, i).findViewById(R.id.tvCCName)).getText().toString());
		assertTrue(names.containsAll(List.of("小明同学", "classmate")));
		// The teacher block opens the teacher's home screen with the teacher id in the map extra.
		head.findViewById(R.id.llTeacher).performClick();
		assertEquals("t2", ((Map) next(a, TeacherHomeActivity.class).getSerializableExtra(IntentUtil.MAPKEY)).get("id"));
		row(lv, 0).performClick();
		next(a, PersonalProfileActivity.class);
	}

	@Test
	public void sectionJumpWaitsForJoiningThenSeeks() {
		newUser("sections");
		WXPayEntryActivity a = open("l3");
		ListView lv = list(a, KnowlegeFragment.class);
		assertEquals(2, rows(lv));
		// Jumping to section 2 before joining must not move the video; the join popup comes up
		// instead.
		row(lv, 1).findViewById(R.id.llAccessory).performClick();
		settle();
		assertEquals(0, video(a).getCurrentPosition());
		popup().getContentView().findViewById(R.id.btnJoin).performClick();
		settle();
		// The jump waited for the join, then sought to section 2's start at 600000 ms, half of the
		// 1200000 ms duration.
		assertEquals(600000, video(a).getCurrentPosition());
		row(lv, 0).findViewById(R.id.llAccessory).performClick();
		settle();
		assertEquals(0, video(a).getCurrentPosition());
	}

	/**
	 * Either player (one layout), for a member who has not joined l3: a seek-bar drag after a section jump is where
	 * joining resumes; the delete face deletes before the cursor; no progress timer outlives the player.
	 */
	public static void dragAfterJumpDeleteFaceAndDestroy(ActivityController<? extends FragmentActivity> c) {
		FragmentActivity a = c.get();
		shadowOf(video(a)).setDuration(1200000);
		settle();
		row(list(a, KnowlegeFragment.class), 1).findViewById(R.id.llAccessory).performClick();
		settle();
		SeekBar bar = a.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 25, true);
		popup().getContentView().findViewById(R.id.btnJoin).performClick();
		settle();
		assertEquals(300000, video(a).getCurrentPosition());
		EditText text = a.findViewById(R.id.etReplayContent);
		text.setText("学会了f01");
		GridView faces = tab(a, FaceDialogFragment.class).findViewById(R.id.gvFace);
		View delete = faces.getAdapter().getView(faces.getAdapter().getCount() - 1, null, faces);
		for (int at : new int[] {0, 3}) {
			text.setSelection(at);
			delete.findViewById(R.id.ivFaceItem).performClick();
			settle();
		}
		assertEquals("学会f01", text.getText().toString());
		// java.util.Timer names its threads "Timer-" followed by a number, so counting those
		// threads counts live timers.
		LongSupplier timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
		long before = timers.getAsLong();
		shadowOf(video(a)).getOnPreparedListener().onPrepared(null);
		shadowOf(video(a)).getOnPreparedListener().onPrepared(null);
		c.pause().stop().destroy();
		// Waits until the timer count is back to what it was before the prepared calls, so a timer
		// the player left running would keep the condition false.
		settle(() -> timers.getAsLong() == before);
	}

	@Test
	public void aDragAfterASectionJumpWinsTheDeleteFaceWorksAtTheCursorAndNoTimerOutlivesThePlayer() {
		newUser("dragger");
		dragAfterJumpDeleteFaceAndDestroy(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, "l3")).setup());
	}

	@Test
	public void exerciseIsGradedOnTheDeviceAndItsAnswerKept() {
		logIn("student@qiao.example", "study123");
		WXPayEntryActivity a = open("l1");
		ListView lv = list(a, KnowlegeFragment.class);
		// a row's view reused for the section without exercises hides the exercise, and shows it again after
		for (ListView list : new ListView[] {lv, a.findViewById(R.id.lvKnowlegePoint)}) {
			View r = row(list, 1);
			int h = list.getHeaderViewsCount();
			// Passing r as the convert view makes the adapter rebind an existing row, which is
			// where a stale visibility would show up.
			assertEquals(View.GONE, list.getAdapter().getView(h, r, list).findViewById(R.id.llXiTi).getVisibility());
			assertEquals(View.VISIBLE, list.getAdapter().getView(h + 1, r, list).findViewById(R.id.llXiTi).getVisibility());
		}
		row(lv, 1).findViewById(R.id.llXiTi).performClick();
		settle();
		Intent in = next(a, WorkBookActivity.class);
		Activity w = Robolectric.buildActivity(WorkBookActivity.class, in).setup().get();
		settle();
		// Submitting before choosing an option only shows a prompt toast.
		w.findViewById(R.id.btnConfirm).performClick();
		assertEquals("请先答题...再提交！", ShadowToast.getTextOfLatestToast());
		ListView options = w.findViewById(R.id.cusListView);
		options.getAdapter().getView(1, null, options).performClick();
		w.findViewById(R.id.btnConfirm).performClick();
		settle();
		assertEquals("错了，再试试。", ((TextView) w.findViewById(R.id.tvAnswerState)).getText().toString());
		options.getAdapter().getView(0, null, options).performClick();
		w.findViewById(R.id.btnConfirm).performClick();
		settle();
		assertEquals("答对了，你真棒！", ((TextView) w.findViewById(R.id.tvAnswerState)).getText().toString());
		// The right answer, option o1, is stored for the seeded student s1 with answright "1".
		Row answer = server.store.where("answers", "userid", "s1").get(0);
		assertEquals("o1", answer.s("answ"));
		assertEquals("1", answer.s("answright"));
		// Reopening the same exercise shows the continue text on the confirm button, since the
		// answer was kept.
		w = Robolectric.buildActivity(WorkBookActivity.class, in).setup().get();
		settle();
		assertEquals("继续", ((TextView) w.findViewById(R.id.btnConfirm)).getText().toString());
	}

	@Test
	public void attachmentsOpenThePictureThroughTheMediaDownloadOrTheBrowser() {
		WXPayEntryActivity a = open("l3");
		// l3 has no attachments, so the attachment button only shows a toast.
		a.findViewById(R.id.ivFuJian).performClick();
		assertEquals("该视频暂无附件!", ShadowToast.getTextOfLatestToast());
		a = open("l1");
		a.findViewById(R.id.ivFuJian).performClick();
		Activity at = Robolectric.buildActivity(AttachmentActivity.class, next(a, AttachmentActivity.class)).setup().get();
		ListView lv = ((PullToRefreshListView) at.findViewById(R.id.lvTeacherList)).getRefreshableView();
		// Row 1 is a web link and opens in the browser through ACTION_VIEW.
		row(lv, 1).performClick();
		Intent web = shadowOf(at).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.app.example/recipes/hongshaorou", web.getDataString());
		row(lv, 0).performClick();
		// Row 0 is a picture; its download URL is handed to the preview screen as a plain string
		// extra.
		Intent pic = next(at, PreviewPicActivity.class);
		assertEquals("http://www.app.example/media/download.do?id=m1", pic.getStringExtra(IntentUtil.MAPKEY));
		Activity p = Robolectric.buildActivity(PreviewPicActivity.class, pic).setup().get();
		settle();
		// The preview must decode the downloaded picture; the stub serves one 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) ((ImageView) p.findViewById(R.id.mTImageView)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void shareHandsTheLessonLinkToTheChooser() {
		WXPayEntryActivity a = open("l1");
		a.findViewById(R.id.ivShared).performClick();
		// The share goes through a chooser, so the real send intent is read from its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("家常红烧肉", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.lessons.example/lesson.dhtml?lessonId=l1"));
	}
}
