/*
 * Exercises the teacher list on the main screen and a teacher's home page against the stub
 * server's store. Lists are read through the inner AdapterViews of the pull-to-refresh wrappers.
 * Pull-ups are driven either by calling the wrapper's refresh listener directly or through the
 * shared pull helper with the server down. teacherHome opens a page and clicks its four tab
 * buttons, filling the tabs map with each fragment's root view, so later checks can read any tab
 * by fragment class.
 */
package com.talvitra.qiao.client.teacher;

import static com.talvitra.qiao.client.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.course.VideoFragment;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.videoplay.GoodsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
public class TeacherJobsTest extends Host {

	private static AdapterView<?> list(View v, int id) {
		// Unwraps the pull-to-refresh view with the given id to the AdapterView it holds, where
		// rows are read and clicked.
		return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) v.findViewById(id)).getRefreshableView();
	}

	/** What the end of a pull up runs (its listener is called on the finger's release); the request is then under way. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void pullUp(PullToRefreshBase ptr) throws Exception {
		// The listener field is private to the library, so it is read by reflection and called as
		// the finger's release would call it.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		// The mode is set first so the listener treats the call as a pull from the end rather than
		// from the start.
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		((PullToRefreshBase.OnRefreshListener) listener.get(ptr)).onRefresh(ptr);
	}

	/** The views of the teacher page's tabs by fragment class. */
	private final Map<Class<?>, View> tabs = new HashMap<>();

	private AdapterView<?> tab(Class<?> c) {
		View v = tabs.get(c);
		// Course tabs hold a courseGv grid and the others an lvTeacherList list, so the id is
		// chosen by which one the view contains.
		return list(v, v.findViewById(R.id.courseGv) != null ? R.id.courseGv : R.id.lvTeacherList);
	}

	/** A teacher's page as the app opens it, with every tab shown once. */
	private TeacherHomeActivity teacherHome(String mid) throws Exception {
		TeacherHomeActivity a = open(new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class)
				.putExtra("mapkey", new HashMap<>(Map.of("mid", mid))));
		// Each tab is clicked and settled in turn, so its fragment is created and its data loaded
		// before the next click.
		for (int id : new int[] {R.id.rlTGoods, R.id.rlCourseComments, R.id.rlHaveStudents, R.id.rlReleasedCourse}) {
			a.findViewById(id).performClick();
			settle();
			// Every fragment attached so far is recorded after each click. Entries are replaced by
			// class, so a later call for another teacher overwrites the map.
			for (Fragment f : a.getSupportFragmentManager().getFragments())
				tabs.put(f.getClass(), f.getView());
		}
		return a;
	}

	@Test
	public void teachersComeNewestOrHottestWithMorePagesAndOpenTheirPage() throws Exception {
		// for a while: 21 new teachers without students, and 5 more students of t1
		List<Row> users = new ArrayList<>(), study = new ArrayList<>();
		for (int i = 0; i < 21; i++)
			users.add(new Row().with("id", "nt" + i, "seqno", 10000 + i, "nickname", "新老师" + i, "isteacher", "true"));
		for (int i = 0; i < 5; i++)
			study.add(new Row().with("userid", "nt" + i, "lessonid", "l1", "creatime", 0));
		server.store.t("users").addAll(users);
		server.store.t("study").addAll(study);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Results are captured inside try and asserted only after the added rows are removed, so a
		// failing assertion cannot leave those rows in the store.
		String newest, more, hottest, back, hotter, failed;
		try {
			((RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(2).performClick();
			settle();
			PullToRefreshBase<?> ptr = main.findViewById(R.id.lvTeacherList);
			// With 21 new teachers the first newest page has 20 rows, led by 新老师20 and 新老师19. The
			// pull-up then appends 新老师0 followed by 李老师.
			newest = rows(list(main.getWindow().getDecorView(), R.id.lvTeacherList));
			pullUp(ptr);
			settle();
			more = rows(list(main.getWindow().getDecorView(), R.id.lvTeacherList));
			main.findViewById(R.id.rbHotest).performClick();
			hottest = rows(list(main.getWindow().getDecorView(), R.id.lvTeacherList));
			// the next hottest page is asked for, and the newest tab is back before it comes
			pullUp(ptr);
			main.findViewById(R.id.rbNewest).performClick();
			settle();
			// The late hottest page must not reach the newest list, which still equals more.
			// Switching back to hottest shows that page added, 23 rows in all.
			back = rows(list(main.getWindow().getDecorView(), R.id.lvTeacherList));
			main.findViewById(R.id.rbHotest).performClick();
			hotter = rows(list(main.getWindow().getDecorView(), R.id.lvTeacherList));
			// the list is pulled up from its end with the server down
			serverDown(() -> pull(ptr, false));
			// Joined into one string so the ended refresh and the request_wrong toast are both
			// asserted after cleanup.
			failed = ptr.isRefreshing() + " " + ShadowToast.getTextOfLatestToast();
		} finally {
			server.store.t("users").removeAll(users);
			server.store.t("study").removeAll(study);
		}
		assertEquals(20, newest.split("\\|").length);
		assertTrue(newest, newest.startsWith("新老师20 课程  0 学员  0|新老师19 课程  0 学员  0|"));
		assertTrue(more, more.startsWith(newest + "|新老师0 课程  0 学员  0|李老师 "));
		assertTrue(hottest, hottest.startsWith("王小厨 国家一级厨师"));
		assertEquals(more, back);
		assertEquals(23, hotter.split("\\|").length);
		assertEquals("false " + main.getString(R.string.request_wrong), failed);
		ViewGroup stars = main.findViewById(R.id.sortliner);
		assertEquals("王小厨 李老师", text(stars));
		// The second card of the star strip belongs to 李老师 and opens t2. The first row of the
		// list, now the hottest list led by 王小厨, opens t1.
		stars.getChildAt(1).findViewById(R.id.ivCoverFlow).performClick();
		assertEquals("t2", ((Map<?, ?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("mapkey")).get("id"));
		row(list(main.getWindow().getDecorView(), R.id.lvTeacherList), 0).performClick();
		assertEquals("t1", ((Map<?, ?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("mapkey")).get("id"));
	}

	@Test
	public void teacherHomeShowsTheProfileAndItsFourTabs() throws Exception {
		TeacherHomeActivity a = teacherHome("t1");
		// Name, signature, released-course count and goods count, joined by spaces.
		assertEquals("王小厨 二十年家常菜经验 2 2", text(a, R.id.tvTeacherHomeName, R.id.tvTeacherHomeSignature,
				R.id.tvReleasedCourseNum, R.id.tvTGoodsNum));
		assertEquals("15:00 法式甜点入门 王小厨 ￥30.00|10:00 家常红烧肉 王小厨 免费", rows(tab(VideoFragment.class)));
		assertTrue(rows(tab(HaveStudentsFragment.class)).contains("小明同学 爱做饭的学生"));
		assertTrue(rows(tab(CourseCommentsFragment.class)).contains("讲得很清楚"));
		assertEquals("秘制红烧酱料 ￥25.00|不粘烘焙垫 ￥39.90", rows(tab(GoodsFragment.class)));
		// Opening t2 overwrites the tabs map, so the goods tab read next is t2's.
		teacherHome("t2");
		assertEquals("未开业", text(tabs.get(GoodsFragment.class).findViewById(R.id.tvType)));
	}

	@Test
	public void aFailedPullOnTheStudentsOrCommentsTabEndsItsRefreshAndAnAnswerAfterLeavingIsHarmless() throws Exception {
		TeacherHomeActivity a = teacherHome("t1");
		// Each of the two tabs is opened and pulled with the server down; it must stop refreshing
		// and show request_wrong.
		Map<Class<?>, Integer> tabIds = Map.of(HaveStudentsFragment.class, R.id.rlHaveStudents, CourseCommentsFragment.class, R.id.rlCourseComments);
		for (Map.Entry<Class<?>, Integer> tab : tabIds.entrySet()) {
			a.findViewById(tab.getValue()).performClick();
			settle();
			PullToRefreshBase<?> ptr = a.getSupportFragmentManager().getFragments().stream().filter(tab.getKey()::isInstance)
					.findFirst().get().getView().findViewById(R.id.lvTeacherList);
			// Clears earlier toasts so the one checked comes from this pull.
			ShadowToast.reset();
			serverDown(() -> pull(ptr, false));
			assertFalse(ptr.isRefreshing());
			assertEquals(a.getString(R.string.request_wrong), ShadowToast.getTextOfLatestToast());
		}
		// the page of a member with no comments is left before they come back
		newUser("quiet");
		ActivityController<TeacherHomeActivity> c = Robolectric.buildActivity(TeacherHomeActivity.class, new Intent()
				.putExtra("mapkey", new HashMap<>(Map.of("mid", UserUtil.getUserId(RuntimeEnvironment.getApplication()))))).setup();
		settle();
		c.get().findViewById(R.id.rlCourseComments).performClick();
		// The comments tab is clicked and the page destroyed before settling, so the reply arrives
		// after the page is gone. The test passes if that reply throws nothing.
		c.pause().stop().destroy();
		settle();
	}

	@Test
	public void aRecreatedTeacherPageGetsItsFourTabsBack() {
		ActivityController<TeacherHomeActivity> c = Robolectric.buildActivity(TeacherHomeActivity.class, new Intent()
				.putExtra("mapkey", new HashMap<>(Map.of("mid", "t1")))).setup();
		int[] ids = {R.id.rlTGoods, R.id.rlCourseComments, R.id.rlHaveStudents, R.id.rlReleasedCourse};
		// All four tabs are created before recreate, so the rebuilt activity has four fragments to
		// restore.
		for (int id : ids)
			c.get().findViewById(id).performClick();
		settle();
		c.recreate();
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			c.get().findViewById(id).performClick();
			settle();
			for (Fragment f : c.get().getSupportFragmentManager().getFragments())
				shown.append(text(f.getView())).append('|');
		}
		// Each sample comes from a different tab, so all four must show data after the rebuild.
		for (String s : new String[] {"家常红烧肉", "小明同学", "讲得很清楚", "秘制红烧酱料"})
			assertTrue(shown.toString(), shown.indexOf(s) >= 0);
	}

	@Test
	public void theProfilesOfATeacherAndOfHisStudentOpenFromHisPage() throws Exception {
		TeacherHomeActivity a = teacherHome("t1");
		a.findViewById(R.id.rlTeacherHomeTop).performClick();
		PersonalProfileActivity t = next(a);
		assertEquals("王小厨 二十年家常菜经验 北京 认证教师 国家一级厨师，擅长家常菜与西点，带你从零开始做好每一道菜。",
				text(t, R.id.tvPPName, R.id.tvPPSign, R.id.tvPPAddress, R.id.tvPPLabel, R.id.tvPPIntroduction));
		assertEquals(View.VISIBLE, t.findViewById(R.id.llPPteacher).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.ivStar).getVisibility());
		AdapterView<?> students = tab(HaveStudentsFragment.class);
		int i = 0;
		// Scans the students tab for the row whose text starts with 小明同学.
		while (!text(row(students, i)).startsWith("小明同学"))
			i++;
		row(students, i).performClick();
		PersonalProfileActivity s = next(a);
		assertEquals("小明同学 爱做饭的学生 广州", text(s, R.id.tvPPName, R.id.tvPPSign, R.id.tvPPAddress));
		// A student's profile hides the teacher block and the star. Its grid lists lessons from
		// both teachers.
		assertEquals(View.GONE, s.findViewById(R.id.llPPteacher).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ivStar).getVisibility());
		String lessons = rows((AdapterView<?>) s.findViewById(R.id.mGridView));
		assertTrue(lessons, lessons.contains("10:00 家常红烧肉 王小厨 免费") && lessons.contains("20:00 日常英语口语 李老师 免费"));
	}
}
