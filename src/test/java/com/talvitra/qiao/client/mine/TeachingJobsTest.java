/*
 * Covers the teacher flows reached from the Mine tab: applying to teach, the dashboard grid and
 * the screens behind its tiles. teacher() seeds a teacher with four lessons plus two students,
 * study, like, comment and media rows, then logs in. lesson and add record each row they create in
 * lessons and added. removeTheTeacher runs after each test and removes those rows and any comment
 * whose lessonid is a seeded lesson. If teacher was set, it also puts isteacher to false.
 */
package com.talvitra.qiao.client.mine;

import static com.talvitra.qiao.client.Screens.open;
import static com.talvitra.qiao.client.Screens.pull;
import static com.talvitra.qiao.client.Screens.texts;
import static com.talvitra.qiao.client.Screens.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/** Apply to teach, the teaching dashboard and the screens of its tiles. */
@RunWith(RobolectricTestRunner.class)
public class TeachingJobsTest extends Host {
	private final List<String> lessons = new ArrayList<>();
	private final List<Object[]> added = new ArrayList<>();
	private Row teacher;

	/** Signs in a new teacher with two published lessons (a student and a comment each, one like), one in review, one rejected. */
	private Row teacher() {
		// The two published lessons are made before the user row so their ids are ready for the
		// study, like and comment rows. lesson needs only the id t.
		String t = server.store.newId("t"), a = lesson(t, "红烧鱼", "published").s("id"), b = lesson(t, "清蒸鱼", "published").s("id");
		// t serves as the teacher's id and as the email's local part. The students' ids t+a and
		// t+b are built from it.
		teacher = add("users", "id", t, "email", t + "@test.example", "password", "secret12", "nickname", "新老师", "isteacher", "true");
		add("users", "id", t + "a", "nickname", "学生甲", "aboutme", "爱吃鱼");
		add("users", "id", t + "b", "nickname", "学生乙", "aboutme", "");
		lesson(t, "糖醋鱼", "review");
		lesson(t, "酸菜鱼", "review_unpass").put("reason", "画面太暗");
		long now = server.store.now();
		add("study", "userid", t + "a", "lessonid", a);
		add("study", "userid", t + "b", "lessonid", b);
		add("likes", "userid", t + "a", "lessonid", a);
		// This comment is 60000 ms, one minute, older than the next one, so the second lesson's
		// comment is listed first.
		add("comments", "id", a + "c", "lessonid", a, "memberid", t + "a", "content", "鱼很嫩", "btype", "1", "referenceid", "",
				"receiver", t, "creatime", now - 60000);
		add("comments", "id", b + "c", "lessonid", b, "memberid", t + "b", "content", "刺太多", "btype", "1", "referenceid", "",
				"receiver", t, "creatime", now);
		// 20480 bytes of media gives the dashboard its 20.00KB/10G tile and the 20480 extra that
		// the tile passes.
		add("media", "id", a + "m", "userid", t, "name", "鱼.png", "type", "Image", "size", 20480, "creatime", now);
		logIn(t + "@test.example", "secret12");
		return teacher;
	}

	private Row lesson(String teacher, String name, String status) {
		String id = server.store.newId("l");
		// Each lesson id is kept so the cleanup can remove any comment on it, seeded or not.
		lessons.add(id);
		return add("lessons", "id", id, "memberId", teacher, "name", name, "status", status, "reason", "", "price", 0, "duration",
				600, "thumbnail", "http://localhost/img/" + id + ".png", "creatime", server.store.now());
	}

	private Row add(String table, Object... kv) {
		Row r = new Row().with(kv);
		server.store.t(table).add(r);
		// Each row is stored with its table name so the cleanup can remove that exact object.
		added.add(new Object[] {table, r});
		return r;
	}

	@After
	public void removeTheTeacher() {
		// Removal is by row object, so only the rows added here are removed.
		added.forEach(x -> server.store.t((String) x[0]).remove(x[1]));
		server.store.t("comments").removeIf(r -> lessons.contains(r.s("lessonid")));
		// teacher stays null if a test fails before setting it, and this guard keeps the cleanup
		// from throwing.
		if (teacher != null)
			teacher.put("isteacher", "false");
	}

	/** MainActivity on its Mine tab. */
	private static Activity mine() {
		Activity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) m.findViewById(R.id.rg_main)).getChildAt(3).performClick();
		settle();
		return m;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The list row that holds the view. */
	private static View row(View v) {
		// Recurses up through the parents to the view whose parent is the AbsListView, which is
		// the row.
		return v.getParent() instanceof AbsListView ? v : row((View) v.getParent());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void applyToTeachAfterVerifyingThePhone() {
		teacher = server.store.find("users", "email", newUser("想当老师"));
		// Same formula as in IncomeJobsTest: 139 followed by nanoTime modulo 10^8, padded to eight
		// digits.
		String phone = String.format("139%08d", System.nanoTime() % 100000000);
		Activity m = mine();
		m.findViewById(R.id.rlMyteaching).performClick();
		settle();
		m.findViewById(R.id.btnApply).performClick();
		ApplyForTeacherActivity a = open(ApplyForTeacherActivity.class, next(m));
		type(a, R.id.etRealName, "王五");
		type(a, R.id.etIdentityNumber, "11010519491231002X");
		type(a, R.id.etTeacherIntroduction, "我会做川菜");
		a.findViewById(R.id.btnCommitApply).performClick();
		// The first introduction is under 20 characters and is refused. The longer one gets
		// through to the phone check.
		assertEquals("教师简介至少20个字", toast());
		type(a, R.id.etTeacherIntroduction, "做了十年川菜，擅长家常菜，也教烘焙与各式甜点。");
		a.findViewById(R.id.btnCommitApply).performClick();
		settle();
		// The unverified phone stops the application, and the app opens the phone screen that
		// next(a) returns.
		assertEquals("申请教师需要先验证手机号", toast());
		MyNiceNameOrPhoneActivity p = open(MyNiceNameOrPhoneActivity.class, next(a));
		type(p, R.id.etPhone, phone);
		p.findViewById(R.id.btnPVerify).performClick();
		settle();
		type(p, R.id.etCode, server.store.lastSmsCode(phone));
		p.findViewById(R.id.btnPConfirm).performClick();
		settle();
		// Once the phone is verified the application goes through: the apply screen finishes and
		// the Mine tab shows its grid.
		assertTrue(a.isFinishing());
		assertTrue(UserUtil.isTeacher(a));
		assertEquals("true 王五 1", teacher.s("isteacher") + " " + teacher.s("realname") + " " + teacher.s("mobilevalid"));
		assertTrue(m.findViewById(R.id.myTeachingGV).isShown());
		assertFalse(m.findViewById(R.id.llNoTeacher).isShown());
	}

	@Test
	public void aLeftApplyScreenAppliesNoMore() {
		teacher = server.store.find("users", "email", newUser("不当老师")).with("mobilevalid", "1");
		// mobilevalid is 1, so a live apply screen could succeed. This one is destroyed before the
		// update broadcast is sent.
		Robolectric.buildActivity(ApplyForTeacherActivity.class).setup().pause().stop().destroy();
		SendBroadUtil.sendUpdatePerson(RuntimeEnvironment.getApplication(), 1, "新名字");
		settle();
		assertEquals("false", teacher.s("isteacher"));
	}

	@Test
	public void teachingDashboard() {
		Activity m = mine();
		m.findViewById(R.id.rlMyteaching).performClick();
		// Before any login, the tile opens LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
		teacher();
		settle();
		m.findViewById(R.id.rlMyteaching).performClick();
		settle();
		View grid = m.findViewById(R.id.myTeachingGV);
		// Two students, two published lessons, two comments as quick replies, one like, no income
		// and the 20480-byte image as 20.00KB.
		assertEquals("学员|2|课程|2|快速回复|2|被赞|1|收益|0|素材|20.00KB/10G|", texts(grid));
		row(view(grid, "素材")).performClick();
		Intent in = next(m);
		assertEquals(MyMediaCatalogActivity.class.getName(), in.getComponent().getClassName());
		// The tile passes the used bytes as a string extra.
		assertEquals("20480", in.getStringExtra(IntentUtil.MAPKEY));
	}

	@Test
	public void myStudents() {
		teacher();
		Activity a = open(MyStudentsAcitity.class, null);
		String s = screen(a);
		assertTrue(s, s.contains("学生甲|") && s.contains("学生乙|"));
		row(view(a.getWindow().getDecorView(), "学生乙")).performClick();
		Intent in = next(a);
		assertEquals(PersonalProfileActivity.class.getName(), in.getComponent().getClassName());
		// The profile receives a serializable map whose id is the second student's.
		assertEquals(teacher.s("id") + "b", ((Map) in.getSerializableExtra(IntentUtil.MAPKEY)).get("id"));
		PullToRefreshBase<?> ptr = a.findViewById(R.id.lvTeacherList);
		serverDown(() -> pull(ptr, true));
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void myCoursesByReviewState() {
		teacher();
		MyCourseActivity a = open(MyCourseActivity.class, null);
		a.findViewById(R.id.rbCheckNoOk).performClick();
		settle();
		// Clicking the rejected tab moves the pager to page 2.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
		String[] pages = new String[3];
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			pages[((ViewPager) a.findViewById(R.id.vPager)).indexOfChild(f.getView())] = texts(f.getView());
		assertTrue(pages[0], pages[0].contains("|清蒸鱼|发布于") && pages[0].contains("|红烧鱼|发布于") && !pages[0].contains("醋"));
		// A duration of 600 seconds shows as 10:00 and a price of 0 as the free label. Only the
		// rejected page shows the reason.
		assertEquals("10:00|糖醋鱼|免费|", pages[1]);
		assertEquals("10:00|酸菜鱼|画面太暗|免费|", pages[2]);
	}

	@Test
	public void quickReplyToCommentsOnMyLessons() {
		teacher();
		MyCommentsActivity a = open(MyCommentsActivity.class, null);
		String s = screen(a);
		// The newer comment comes first, and each row shows the student, the lesson, the reply
		// button and the content.
		assertTrue(s, s.matches(".*学生乙\\|清蒸鱼\\|回复\\|刺太多\\|.*学生甲\\|红烧鱼\\|回复\\|鱼很嫩\\|.*"));
		row(view(a.getWindow().getDecorView(), "鱼很嫩")).findViewById(R.id.btnReplay).performClick();
		assertTrue(a.findViewById(R.id.btnSend).isShown());
		a.findViewById(R.id.btnSend).performClick();
		assertEquals("亲，写点什么吧", toast());
		type(a, R.id.etReplayContent, "火候是关键");
		a.findViewById(R.id.btnSend).performClick();
		settle();
		assertEquals("回复成功", toast());
		// The reply refers to the first lesson's comment, lesson id plus c, and is stored with the
		// teacher as memberid.
		List<Row> replies = server.store.where("comments", "referenceid", lessons.get(0) + "c");
		assertEquals(1, replies.size());
		assertEquals(teacher.s("id") + " 火候是关键", replies.get(0).s("memberid") + " " + replies.get(0).s("content"));
		assertTrue(screen(a).contains("火候是关键"));
		// a failed pull ends, and the failure view's retry loads the list again
		PullToRefreshBase<?> ptr = a.findViewById(R.id.lvMyCommenetsList);
		serverDown(() -> pull(ptr, true));
		assertFalse(ptr.isRefreshing());
		a.findViewById(R.id.btnReflesh).performClick();
		settle();
		assertTrue(screen(a).contains("火候是关键"));
		// the system recreates the screen, and its face pages with their own faces
		a = Robolectric.buildActivity(MyCommentsActivity.class).setup().recreate().get();
		// Collects the first item of each face page's grid after recreation, and one of them must
		// be the first face of set 1.
		Set<Object> faces = new HashSet<>();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			faces.add(((AdapterView<?>) f.getView().findViewById(R.id.gvFace)).getAdapter().getItem(0));
		assertTrue(faces.contains(FaceUtil.getFace1().get(0)));
	}

	@Test
	public void praisedLessons() {
		teacher();
		MySomePraiseActivity a = open(MySomePraiseActivity.class, null);
		String s = screen(a);
		// The second lesson shows 0 likes and the first shows 1, and the list ends with the first
		// lesson.
		assertTrue(s, s.matches(".*\\|清蒸鱼\\|发布于 [-0-9]+\\|赞 \\|0\\|.*\\|红烧鱼\\|发布于 [-0-9]+\\|赞 \\|1\\|"));
		PullToRefreshBase<?> ptr = a.findViewById(R.id.courseGv);
		serverDown(() -> pull(ptr, true));
		assertFalse(ptr.isRefreshing());
		a.findViewById(R.id.btnReflesh).performClick();
		settle();
		// The retry brings back exactly the same screen text as before.
		assertEquals(s, screen(a));
	}
}
