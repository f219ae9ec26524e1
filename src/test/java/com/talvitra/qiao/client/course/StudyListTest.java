/*
 * Checks the study page inside the Mine tab. Offline it shows the no-network text. For a guest it
 * lists the lessons opened last, newest first. After logIn it lists the account's enrolled
 * lessons. studyPage builds a new main screen on each call, so each read reflects the current
 * cache and login state.
 */
package com.talvitra.qiao.client.course;

import static com.talvitra.qiao.client.Screens.pull;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.MainActivity;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.homepage.HotSubjectActivity;
import com.talvitra.qiao.client.mine.MineFragment;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudyListTest extends Host {

	private static GridView grid(View v) {
		return ((PullToRefreshGridView) v.findViewById(R.id.courseGv)).getRefreshableView();
	}

	/**
	 * Builds a fresh row view for position i through the adapter and reads its tvChineseName. This
	 * compares titles across grids without scrolling.
	 */
	private static String title(GridView g, int i) {
		return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tvChineseName)).getText().toString();
	}

	/** The study page (VideoFragment 4) of the Mine tab of a newly started main screen. */
	private static View studyPage() {
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup rg = main.findViewById(R.id.rg_main);
		// The Mine tab is the last radio button.
		rg.getChildAt(rg.getChildCount() - 1).performClick();
		settle();
		// Searches the top-level fragments for a MineFragment, then its child fragments for a
		// VideoFragment, and returns the first match's view.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MineFragment)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (c instanceof VideoFragment)
						return c.getView();
		throw new AssertionError("no study page");
	}

	@Test
	public void guestSeesTheLessonsOpenedLastAndAfterLoginTheEnrolledOnes() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络不可用，请检查网络", ((TextView) studyPage().findViewById(R.id.tvType)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(net);
		Map<String, String> topic = new HashMap<>(Map.of("id", "tp1", "name", "新手厨房"));
		// The topic map is copied into a HashMap before being put under MAPKEY.
		HotSubjectActivity t = Robolectric.buildActivity(HotSubjectActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, new HashMap<>(topic))).setup().get();
		settle();
		GridView tiles = grid(t.getWindow().getDecorView());
		// Tapping two tiles opens both lessons as a guest. The study list shows them reversed,
		// with the last opened first.
		tiles.getAdapter().getView(0, null, tiles).performClick();
		tiles.getAdapter().getView(1, null, tiles).performClick();
		GridView study = grid(studyPage());
		assertEquals(2, study.getAdapter().getCount());
		assertEquals(title(tiles, 1), title(study, 0));
		assertEquals(title(tiles, 0), title(study, 1));
		logIn("student@qiao.example", "study123");
		settle();
		// The same GridView, taken before the login, now holds the account's lessons. The page
		// reloads in place without a new screen.
		assertEquals(2, study.getAdapter().getCount());
		assertEquals("日常英语口语", title(study, 0));
		assertEquals("家常红烧肉", title(study, 1));
		// Two getParent steps reach the PullToRefreshGridView that wraps the grid.
		PullToRefreshGridView more = (PullToRefreshGridView) study.getParent().getParent();
		serverDown(() -> pull(more, false));
		assertFalse(more.isRefreshing());
	}
}
