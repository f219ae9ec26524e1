/*
 * Checks that the contacts screen's following list groups followed users under one header per
 * initial, and that the alphabet side bar picks a letter. Users are created through the app, and
 * each id is read back once that user is the signed-in one. Follow rows are written straight into
 * the server store before the screen is built.
 */
package com.talvitra.qiao.client.message;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class ContactsIndexRulesTest extends Host {

	// newUser returns at once when someone is already signed in: wait until this account is the signed-in one
	private static String id(String email) {
		settle(() -> server.store.find("users", "email", email) != null && server.store.find("users", "email", email).s("id")
				.equals(UserUtil.getUserId(RuntimeEnvironment.getApplication())));
		return server.store.find("users", "email", email).s("id");
	}

	@Test
	public void followedUsersAreSortedByInitialWithOneHeaderPerLetterAndTheSideBarPicksALetter() {
		// A name starting with a digit, one in lower case and the seeded users with Chinese names
		// test the grouping rules together.
		String zed = id(newUser("Zack")), nine = id(newUser("9lives")), amy = id(newUser("alice")), wendy = id(newUser("Wendy"));
		String me = id(newUser("Fanny"));
		// Locking the store keeps the seven added rows from interleaving with any request the
		// server is handling.
		synchronized (server.store) {
			for (String f : new String[] {zed, "t2", nine, wendy, "t1", amy, "s1"})
				server.store.t("follows").add(new Row().with("userid", me, "auserid", f, "creatime", server.store.now()));
		}
		FragmentActivity a = Robolectric.buildActivity(MyContactsActicity.class).setup().get();
		settle();
		View page = a.getSupportFragmentManager().getFragments().get(0).getView();
		ListView list = page.findViewById(R.id.contacts_list_view);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.sort_key_layout).getVisibility() == View.VISIBLE)
				rows.append(((TextView) row.findViewById(R.id.sort_key)).getText()).append(':');
			rows.append(((TextView) row.findViewById(R.id.name)).getText()).append(' ');
		}
		// The digit name falls under "#" and lowercase alice under "A"; Wendy and 王小厨 share one W
		// header, so 王小厨 shows no header of its own.
		assertEquals("#:9lives A:alice L:李老师 W:Wendy 王小厨 X:小明同学 Z:Zack ", rows.toString());

		View bar = page.findViewById(R.id.alphabetButton);
		// The touch lands halfway into the 24th of 27 equal bands of the bar's height, and the
		// assertion expects that band to pick W.
		float w = bar.getHeight() * 23.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, w, 0));
		assertEquals("W", ((TextView) page.findViewById(R.id.section_toast_text)).getText().toString());
		// The letter toast shows while the finger is down and goes away once it lifts.
		assertEquals(View.VISIBLE, page.findViewById(R.id.section_toast_layout).getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, w, 0));
		assertEquals(View.GONE, page.findViewById(R.id.section_toast_layout).getVisibility());
	}
}
