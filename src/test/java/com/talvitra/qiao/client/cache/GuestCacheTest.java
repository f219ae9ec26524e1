/*
 * Opens a teacher's home page and taps lessons in its VideoFragment grid. It checks that a guest's
 * tap adds the lesson to CacheUtil and sets the study-new flag in SharedPreUtil, while a tap after
 * logIn changes neither.
 */
package com.talvitra.qiao.client.cache;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.course.VideoFragment;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestCacheTest extends Host {

	/**
	 * Joins the cached lesson ids in CacheUtil.get order, each followed by a space. An empty cache
	 * gives an empty string.
	 */
	private static String cached() {
		StringBuilder ids = new StringBuilder();
		for (Map m : CacheUtil.get())
			ids.append(m.get("id")).append(' ');
		return ids.toString();
	}

	@Test
	public void lessonsAGuestOpensAreCachedAndFlagTheStudyListButAMembersAreNot() {
		HashMap<String, String> t1 = new HashMap<>();
		t1.put("id", "t1");
		FragmentActivity home = Robolectric.buildActivity(TeacherHomeActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, t1)).setup().get();
		settle();
		// findFirst().get() throws NoSuchElementException if the teacher page holds no
		// VideoFragment.
		VideoFragment lessons = (VideoFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VideoFragment).findFirst().get();
		ListAdapter grid = ((PullToRefreshGridView) lessons.getView().findViewById(R.id.courseGv)).getRefreshableView().getAdapter();
		assertEquals(2, grid.getCount());
		String first = ((Map) grid.getItem(0)).get("id") + "";
		// getView builds a fresh row for position 0, and its click runs the row's own listener.
		grid.getView(0, null, null).performClick();
		assertEquals(first + " ", cached());
		assertTrue(SharedPreUtil.getStutyNew(home));
		// The flag is cleared by hand, so the assertFalse below shows the member's tap did not set
		// it again.
		SharedPreUtil.setStutyNew(home, false);
		logIn("student@qiao.example", "study123");
		grid.getView(1, null, null).performClick();
		// The cache still holds only the first lesson: the second tap happened while signed in.
		assertEquals(first + " ", cached());
		assertFalse(SharedPreUtil.getStutyNew(home));
	}
}
