/*
 * Tests the two-tab contacts screen: the following list is sorted by initial and opens a profile
 * on click, and the fans list shows its empty state. Fragments are read by position, 0 for
 * following and 1 for fans. The second test recreates the activity, then leaves screens whose
 * retried fans request is still outstanding. It passes as long as the late answers, empty or
 * failing, are handled without error.
 */
package com.talvitra.qiao.client.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.teacher.PersonalProfileActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends Host {

	@Test
	public void followingListedByInitialOpensTheProfileAndNoFansShowsNoData() {
		newUser("contacts");
		String me = UserUtil.getUserId(RuntimeEnvironment.getApplication());
		// The user follows two seeded users, t1 and t2.
		for (String u : new String[] {"t1", "t2"})
			server.store.t("follows").add(new Row().with("userid", me, "auserid", u));
		FragmentActivity a = Robolectric.buildActivity(MyContactsActicity.class).setup().get();
		View following = a.getSupportFragmentManager().getFragments().get(0).getView();
		View fans = a.getSupportFragmentManager().getFragments().get(1).getView();
		ListView lv = following.findViewById(R.id.contacts_list_view);
		// Waits for both lists: the adapter set on the following list and some text in the fans
		// type label.
		settle(() -> lv.getAdapter() != null && ((TextView) fans.findViewById(R.id.tvType)).length() > 0);
		assertEquals("暂无数据", ((TextView) fans.findViewById(R.id.tvType)).getText().toString());
		assertEquals(2, lv.getAdapter().getCount());
		// After sorting by initial, t1's row comes second, under W.
		View w = lv.getAdapter().getView(1, null, lv);
		assertEquals("王小厨", ((TextView) w.findViewById(R.id.name)).getText().toString());
		assertEquals("W", ((TextView) w.findViewById(R.id.sort_key)).getText().toString());
		w.performClick();
		Intent p = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalProfileActivity.class.getName(), p.getComponent().getClassName());
		// The profile screen gets the followed user's id in the IntentUtil.MAPKEY map.
		assertEquals("t1", ((Map) p.getSerializableExtra(IntentUtil.MAPKEY)).get("id"));
	}

	@Test
	public void bothListsComeBackWhenRecreatedAndAnswersAfterLeavingAreIgnored() {
		newUser("turner");
		server.store.t("follows").add(new Row().with("userid", UserUtil.getUserId(RuntimeEnvironment.getApplication()), "auserid", "t1"));
		ActivityController<MyContactsActicity> c = Robolectric.buildActivity(MyContactsActicity.class).setup();
		settle();
		// recreate rebuilds the activity and its fragments, so the fragments are fetched again
		// from the new activity.
		FragmentActivity a = c.recreate().get();
		settle();
		View fans = a.getSupportFragmentManager().getFragments().get(1).getView();
		assertEquals(1, ((ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.contacts_list_view)).getAdapter().getCount());
		assertEquals("暂无数据", ((TextView) fans.findViewById(R.id.tvType)).getText().toString());
		// the user retries a failed list, then leaves before the answer comes: first empty, then failing
		for (boolean down : new boolean[] {false, true}) {
			ActivityController<MyContactsActicity> left = Robolectric.buildActivity(MyContactsActicity.class);
			// Setting up with the server down leaves the fans list in its failed state, where the
			// refresh button is used.
			serverDown(() -> left.setup());
			Runnable retryAndLeave = () -> {
				left.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btnReflesh).performClick();
				left.pause().stop().destroy();
			};
			if (down)
				serverDown(retryAndLeave);
			else
				retryAndLeave.run();
			// No assertion follows: the loop passes if an answer that reaches a destroyed screen
			// raises nothing.
			settle();
		}
	}
}
