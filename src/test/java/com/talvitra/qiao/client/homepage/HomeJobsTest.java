/*
 * Checks the home tab and the screens it opens: banners, lesson sections, categories, hot topics,
 * hot keys and their search results. It also checks the web page that receives the login
 * parameter. home() builds the main screen and finds the list header, and stores main and list for
 * the assertions that follow. Stub server tables that are changed for a test are restored in
 * finally.
 */
package com.talvitra.qiao.client.homepage;

import static org.junit.Assert.*;
import static com.talvitra.qiao.client.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.HotKeyUtil;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends Host {

	/**
	 * Returns the AdapterView inside the courseGv pull-to-refresh wrapper of activity a.
	 */
	private static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) a.findViewById(R.id.courseGv)).getRefreshableView();
	}

	/**
	 * Set by home(). Tests read it afterwards to find the activities that home taps start.
	 */
	private MainActivity main;
	private ListView list;

	/** The home tab's list header (banners, categories, topics, hot keys) once the page has loaded. */
	private View home() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		list = ((PullToRefreshAdapterViewBase<ListView>) main.findViewById(R.id.mainLv)).getRefreshableView();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainLv).getVisibility());
		// Walks adapter rows from position 0 until one contains cgHotKey. There is no upper bound,
		// so the loop ends only at that header row or when getView throws.
		for (int i = 0;; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.cgHotKey) != null)
				return row;
		}
	}

	@Test
	public void homeShowsBannersSectionsCategoriesTopicsAndFiveHotKeys() {
		View head = home();
		assertEquals(2, ((AdapterView<?>) head.findViewById(R.id.image_wall_gallery)).getCount());
		String sections = rows(list);
		// Each section title is followed by its lesson rows. Only the start and end are checked,
		// because the middle is longer.
		assertTrue(sections, sections.startsWith("精品课程 20:00 日常英语口语 李老师 免费|10:00 家常红烧肉 王小厨 免费|猜你喜欢 30:00 吉他"));
		assertTrue(sections, sections.endsWith("|音乐舞蹈 30:00 吉他弹唱三十天 李老师 ￥12.50|语言学术 20:00 日常英语口语 李老师 免费"));
		assertEquals("厨房能手|精美手工|家庭生活|时尚美容|运动达人|游戏娱乐|音乐舞蹈|语言学习", rows((AdapterView<?>) head.findViewById(R.id.mainCourseGV)));
		assertEquals("新手厨房|学门外语", rows((AdapterView<?>) head.findViewById(R.id.cgHotSubject)));
		// Five hot keys are shown, plus a trailing 更多... entry.
		assertEquals("红烧肉|甜点|英语|吉他|手工|更多...", rows((AdapterView<?>) head.findViewById(R.id.cgHotKey)));
	}

	@Test
	public void aBannerOpensItsLessonOrItsTeacher() {
		AdapterView<?> banners = home().findViewById(R.id.image_wall_gallery);
		// Banner 0 is a lesson. It opens WXPayEntryActivity with mapkey set to the lesson id as a
		// string.
		banners.performItemClick(null, 0, 0);
		Intent lesson = shadowOf(main).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName() + " l1", lesson.getComponent().getClassName() + " " + lesson.getStringExtra("mapkey"));
		banners.performItemClick(null, 1, 1);
		Intent teacher = shadowOf(main).getNextStartedActivity();
		assertEquals(TeacherHomeActivity.class.getName(), teacher.getComponent().getClassName());
		// Banner 1 is a teacher. Here mapkey holds a map whose mid is t1.
		assertEquals("t1", ((Map<?, ?>) teacher.getSerializableExtra("mapkey")).get("mid"));
		// a pull-down refresh that finds no banners keeps the ones shown, and a tap still opens its lesson
		List<Row> ads = new ArrayList<>(server.store.t("ads"));
		server.store.t("ads").clear();
		try {
			pull((PullToRefreshBase<?>) main.findViewById(R.id.mainLv), true);
			settle();
		} finally {
			server.store.t("ads").addAll(ads);
		}
		// The banner view fetched before the refresh still opens l1.
		banners.performItemClick(null, 0, 0);
		assertEquals("l1", shadowOf(main).getNextStartedActivity().getStringExtra("mapkey"));
	}

	@Test
	public void aHotTopicListsItsLessons() throws Exception {
		AdapterView<?> topics = home().findViewById(R.id.cgHotSubject);
		topics.getAdapter().getView(0, null, topics).performClick();
		Activity a = next(main);
		assertEquals("新手厨房", text(a, R.id.tvMiddleTitle));
		assertEquals("10:00 家常红烧肉 王小厨 免费|15:00 法式甜点入门 王小厨 ￥30.00", rows(grid(a)));
		PullToRefreshBase<?> more = a.findViewById(R.id.courseGv);
		serverDown(() -> pull(more, false));
		assertFalse(more.isRefreshing());
	}

	@Test
	public void aHotKeySearchesItsNameAndMoreListsAllKeys() throws Exception {
		AdapterView<?> keys = home().findViewById(R.id.cgHotKey);
		keys.getAdapter().getView(0, null, keys).performClick();
		assertEquals("10:00 家常红烧肉 王小厨 免费", rows(grid(next(main))));
		// Key 4 (手工) finds no lessons, so the result screen shows no_datas.
		keys.getAdapter().getView(4, null, keys).performClick();
		Activity none = next(main);
		assertEquals(none.getString(R.string.no_datas), text(none, R.id.tvType));
		// Key 5, 更多..., opens the full key list, which has six keys including 健身.
		keys.getAdapter().getView(5, null, keys).performClick();
		assertEquals("红烧肉|甜点|英语|吉他|手工|健身", rows(grid(next(main))));
		// with no keys held the list shows no data and no retry button, as it has nothing to load
		HotKeyUtil.setData(new ArrayList<>());
		Activity empty = open(HotKeyActivity.class, null);
		assertEquals(empty.getString(R.string.no_datas), text(empty, R.id.tvType));
		assertFalse(empty.findViewById(R.id.btnReflesh).isShown());
	}

	@Test
	public void webPageHandsTheLoginParameterToThePageAndBackReturnsHome() {
		logIn("student@qiao.example", "study123");
		// mapkey carries an int here rather than a string or a map.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("mapkey", 1);
		WebActivity a = Robolectric.buildActivity(WebActivity.class, in).setup().get();
		WebView web = a.findViewById(R.id.mWebView);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		settle();
		assertEquals("javascript:getLoginParam('userid\\u003ds1')", shadowOf(web).getLastLoadedUrl());
		// a page the view goes on to gets no login parameter
		web.loadUrl("http://www.app.example/other.html");
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		settle();
		assertEquals("http://www.app.example/other.html", shadowOf(web).getLastLoadedUrl());
		// Back starts MainActivity and finishes the web activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
