/*
 * Checks app-wide behaviour under Robolectric: switching the four main tabs, the update prompt and
 * the download service it starts, the two-press exit, and the retry view on a teacher page. Each
 * test builds its own activities. Network state is changed by replacing the active NetworkInfo on
 * the shadowed ConnectivityManager. offline returns the previous value, so a test can bring the
 * network back. Waiting and failing requests go through settle and serverDown, which the class
 * gets from Host.
 */
package com.talvitra.qiao.client;

import static com.talvitra.qiao.client.Screens.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.talvitra.qiao.client.course.CourseFragment;
import com.talvitra.qiao.client.homepage.MainFragment;
import com.talvitra.qiao.client.mine.AboutActivity;
import com.talvitra.qiao.client.mine.MineFragment;
import com.talvitra.qiao.client.root.RootApp;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.teacher.TeacherListFragment;
import com.talvitra.qiao.client.update.UpdateService;
import com.talvitra.qiao.client.utils.IntentUtil;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends Host {

	/**
	 * setup() takes MainActivity through create, start and resume, so each test starts from a
	 * fresh, resumed instance.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theFourTabsShowHomeCoursesTeachersAndMine() {
		MainActivity main = main();
		RadioGroup rg = main.findViewById(R.id.rg_main);
		Class<?>[] tabs = {MainFragment.class, CourseFragment.class, TeacherListFragment.class, MineFragment.class};
		// The tabs are clicked out of order and the loop ends on index 0. Index i picks both the
		// radio button and the fragment class expected in tabs.
		for (int i : new int[] {2, 3, 1, 0}) {
			rg.getChildAt(i).performClick();
			settle();
			Fragment shown = null;
			// The last visible fragment in the manager's list wins. If none is visible, shown
			// stays null and the getClass call below throws a NullPointerException.
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				shown = f.isVisible() ? f : shown;
			assertEquals(tabs[i], shown.getClass());
		}
	}

	@Test
	public void aNewerVersionOpensTheUpdateDialogWhoseUpdateStartsTheDownload() {
		main();
		// settle is given the condition "a latest alert dialog exists", so the test goes on only
		// once the update dialog has been shown.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("软件升级", dialog.getTitle().toString());
		assertEquals("1. 新增课程专题\n2. 修复已知问题", dialog.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("0", download.getStringExtra("dtype"));
		// The service receives the address in two parts, fileurl and filename. Only their
		// concatenation is compared with the full apk address.
		assertEquals("http://www.appvendor.example/app/qiao-v1.1.apk",
				download.getStringExtra("fileurl") + download.getStringExtra("filename"));
		// With no active network, the About screen's manual update ends in the no-network toast.
		offline();
		Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.btnUpdate).performClick();
		assertEquals("没有网络，无法更新！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondBackPressFinishesEveryRegisteredActivityAndEndsTheProcess() {
		MainActivity main = main();
		// A second activity is built so the exit can be checked to finish it as well as main.
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertSame(RuntimeEnvironment.getApplication(), RootApp.getApp());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the exit_app toast. Neither activity is
		// finishing yet.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing() || about.isFinishing());
		// checkExit turns System.exit into a SecurityException that carries the status, so the
		// test JVM survives and the exit code can be read. The empty checkPermission lets every
		// other check pass.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The security manager is removed in finally even when the exit never happens, so
			// later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing() && about.isFinishing());
		// ShadowProcess records a kill of the app's own pid, which is expected alongside the exit.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aFailedRequestShowsTheRetryViewAndRetryLoadsOnceTheServerIsBack() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), TeacherHomeActivity.class).putExtra(IntentUtil.MAPKEY,
				new HashMap<>(Map.of("mid", "t1")));
		// The page opens offline and shows check_network. The saved NetworkInfo is then restored,
		// so the refresh tap reaches the server.
		NetworkInfo net = offline();
		Activity a = Robolectric.buildActivity(TeacherHomeActivity.class, in).setup().get();
		assertEquals(a.getString(R.string.check_network), text(a, R.id.tvType));
		shadowOf(cm()).setActiveNetworkInfo(net);
		// With the network back but the server failing, the refresh tap shows request_wrong and
		// llContent stays GONE. A second tap with the server up fills the content.
		serverDown(() -> a.findViewById(R.id.btnReflesh).performClick());
		assertEquals(a.getString(R.string.request_wrong), text(a, R.id.tvType));
		assertEquals(View.GONE, a.findViewById(R.id.llContent).getVisibility());
		a.findViewById(R.id.btnReflesh).performClick();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llContent).getVisibility());
		assertEquals("王小厨", text(a, R.id.tvTeacherHomeName));
	}

	private static ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Reads the active NetworkInfo before clearing it, so the caller can restore the connection
	 * later through setActiveNetworkInfo.
	 */
	private static NetworkInfo offline() {
		NetworkInfo net = cm().getActiveNetworkInfo();
		shadowOf(cm()).setActiveNetworkInfo(null);
		return net;
	}
}
