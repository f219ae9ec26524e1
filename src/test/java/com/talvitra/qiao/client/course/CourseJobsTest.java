/*
 * Exercises course browsing that starts from the main screen. It covers the category list with its
 * four sort tabs and category dialog, the search dialog and its history, and lesson grids after
 * recreate. The first test adds rows to the stub server's tables and removes them in finally, so
 * other tests see the original data. rows and next come from Screens. They read a grid's rows as
 * text joined by "|" and return the next started activity. serverDown wraps an action during which
 * requests fail.
 */
package com.talvitra.qiao.client.course;

import static com.talvitra.qiao.client.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest extends Host {

	/**
	 * Finds the pull-to-refresh wrapper with id courseGv inside v and returns the AdapterView it
	 * holds.
	 */
	private static AdapterView<?> grid(View v) {
		return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) v.findViewById(R.id.courseGv)).getRefreshableView();
	}

	/**
	 * Tab indexes follow the radio group: 0 is home, 1 courses, 2 teachers and 3 mine.
	 */
	private static MainActivity main(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(tab).performClick();
		settle();
		return main;
	}

	@Test
	public void aCategoryListsItsLessonsInFourOrdersAndAnotherCategoryReloadsThem() throws Exception {
		// for a while: 5 more students on l3, 5 comments on l2 and 5 likes on l1
		List<Row> added = new ArrayList<>();
		// Each pair names a table and the lesson that gets five extra rows there: study for l3,
		// comments for l2 and likes for l1. This gives the sort orders different first rows.
		String[][] extra = {{"study", "l3"}, {"comments", "l2"}, {"likes", "l1"}};
		for (String[] e : extra)
			for (int i = 0; i < 5; i++) {
				Row r = new Row().with("userid", "x" + i, "memberid", "x" + i, "lessonid", e[1], "referenceid", "", "creatime", 0);
				server.store.t(e[0]).add(r);
				added.add(r);
			}
		CourseListActivity a;
		StringBuilder firsts = new StringBuilder();
		try {
			MainActivity main = main(1);
			AdapterView<?> cats = main.findViewById(R.id.cgvCourse);
			cats.getAdapter().getView(0, null, cats).performClick();
			a = next(main);
			RadioGroup tabs = a.findViewById(R.id.rgCourseList);
			for (int i = 0; i < 4; i++) {
				tabs.getChildAt(i).performClick();
				settle();
				// The replaceAll keeps only the text before the first "|", which is the first row
				// under the current tab. firsts collects one such row per tab.
				firsts.append(rows(grid(shown(a))).replaceAll("\\|.*", "")).append("|");
			}
		} finally {
			// removeAll takes out exactly the Row objects added above, even when a click or
			// assertion in the try block throws.
			for (String[] e : extra)
				server.store.t(e[0]).removeAll(added);
		}
		assertEquals("30:00 吉他弹唱三十天 李老师 ￥12.50|20:00 日常英语口语 李老师 免费|15:00 法式甜点入门 王小厨 ￥30.00|"
				+ "10:00 家常红烧肉 王小厨 免费|", firsts.toString());
		assertEquals(4, grid(shown(a)).getCount());
		((RadioGroup) a.findViewById(R.id.rgCourseList)).getChildAt(0).performClick();
		a.findViewById(R.id.tvMiddleTitle).performClick();
		((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.cgvCourseDialog)).performItemClick(null, 1, 1);
		settle();
		assertEquals("厨房能手", text(a, R.id.tvMiddleTitle));
		assertEquals("15:00 法式甜点入门 王小厨 ￥30.00|10:00 家常红烧肉 王小厨 免费", rows(grid(shown(a))));
		PullToRefreshBase<?> more = shown(a).findViewById(R.id.courseGv);
		// A load-more pull (false) while the server is down must still end the refreshing state.
		serverDown(() -> pull(more, false));
		assertFalse(more.isRefreshing());
		a.findViewById(R.id.tvMiddleTitle).performClick();
		AdapterView<?> cats = ShadowDialog.getLatestDialog().findViewById(R.id.cgvCourseDialog);
		View chosen = cats.getAdapter().getView(1, null, cats);
		// Passing the chosen row as the convertView for position 2 must come back with no
		// background, so a reused row drops the highlight.
		assertNull(cats.getAdapter().getView(2, chosen, cats).getBackground());
		// Position 6 picks a category with no lessons, so the page shows no_datas.
		cats.performItemClick(null, 6, 6);
		settle();
		assertEquals(a.getString(R.string.no_datas), text(shown(a).findViewById(R.id.tvType)));
	}

	@Test
	public void searchFindsLessonsAndKeepsTheTermsNewestFirstInTheHistory() throws Exception {
		MainActivity main = main(0);
		main.findViewById(R.id.btnRight).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnSearch).performClick();
		// An empty search term is rejected with this toast.
		assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.etSearch)).setText("甜点");
		d.findViewById(R.id.btnSearch).performClick();
		CourseSearchActivity s = next(main);
		assertEquals("搜索  甜点 15:00 法式甜点入门 王小厨 ￥30.00", text(s, R.id.tvSearch) + " " + rows(grid(s.getWindow().getDecorView())));
		PullToRefreshBase<?> more = s.findViewById(R.id.courseGv);
		serverDown(() -> pull(more, false));
		assertFalse(more.isRefreshing());
		s.findViewById(R.id.tvSearch).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etSearch)).setText("英语");
		d.findViewById(R.id.btnSearch).performClick();
		settle();
		assertEquals("搜索  英语 20:00 日常英语口语 李老师 免费", text(s, R.id.tvSearch) + " " + rows(grid(s.getWindow().getDecorView())));
		// btnSearch on the search screen opens the history dialog. The newest term comes first,
		// followed by the clear row.
		s.findViewById(R.id.btnSearch).performClick();
		ListView history = ((PullToRefreshAdapterViewBase<ListView>) ShadowDialog.getLatestDialog().findViewById(R.id.lvTeacherList))
				.getRefreshableView();
		assertEquals("英语|甜点|清除记录", rows(history));
		// Tapping the 甜点 entry in the history runs that search again.
		row(history, 1).findViewById(R.id.tvSearch).performClick();
		settle();
		assertEquals("搜索  甜点 15:00 法式甜点入门 王小厨 ￥30.00", text(s, R.id.tvSearch) + " " + rows(grid(s.getWindow().getDecorView())));
		s.findViewById(R.id.btnSearch).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etSearch)).setText("甜点");
		d.findViewById(R.id.btnSearch).performClick();
		settle();
		s.findViewById(R.id.btnSearch).performClick();
		ListView again = ((PullToRefreshAdapterViewBase<ListView>) ShadowDialog.getLatestDialog().findViewById(R.id.lvTeacherList))
				.getRefreshableView();
		// Searching 甜点 again leaves the history unchanged: a repeated term keeps its place and is
		// not listed twice.
		assertEquals("英语|甜点|清除记录", rows(again));
		// Row 2 is 清除记录, and tapping it empties the history list.
		row(again, 2).findViewById(R.id.tvSearch).performClick();
		assertEquals("", rows(again));
	}

	@Test
	public void recreatedScreensGetTheirLessonGridsBack() {
		MainActivity main = main(1);
		AdapterView<?> cats = main.findViewById(R.id.cgvCourse);
		cats.getAdapter().getView(1, null, cats).performClick();
		// The CourseListActivity is built from the intent that the category click started, so the
		// controller can call recreate on it.
		ActivityController<CourseListActivity> c = Robolectric.buildActivity(CourseListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// recreate rebuilds the activity, and the lesson grid must appear again after settle.
		c.recreate();
		settle();
		assertEquals("15:00 法式甜点入门 王小厨 ￥30.00|10:00 家常红烧肉 王小厨 免费", rows(grid(shown(c.get()))));
		// the main screen, whose mine tab holds the study list
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioGroup) m.get().findViewById(R.id.rg_main)).getChildAt(3).performClick();
		settle();
		m.recreate();
		settle();
		// After recreation the main screen, left on the mine tab, still shows 我的学习.
		assertTrue(texts(m.get().getWindow().getDecorView()).contains("我的学习"));
	}
}
