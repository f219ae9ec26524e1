/*
 * Checks that the lesson player keeps the play position when the home key is pressed. The test
 * plays lesson l1 as a logged-in user, sets a 600000 ms duration and seeks to 150000. It sends the
 * system-dialog-close broadcast that carries reason "homekey", then stops and restarts the
 * activity. The video must come back at the saved place, with the seek bar at 150000 / 600000 = 25
 * and playing again.
 */
package com.talvitra.qiao.client.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest extends Host {

	@Test
	public void homeKeyBroadcastKeepsThePlaceTheLessonResumesAt() {
		logIn("student@qiao.example", "study123");
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, "l1")).setup();
		settle();
		VideoView v = c.get().findViewById(R.id.videoview);
		assertEquals("http://video.example/getLessonMP4/true_l1.mp4", shadowOf(v).getVideoPath());
		shadowOf(v).setDuration(600000);
		v.seekTo(150000);
		// This is the broadcast the system sends when the home key closes system dialogs; the
		// player is expected to record the current position on receiving it.
		c.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle();
		c.pause().stop();
		// Moving the video to 0 while stopped proves that the resumed position comes from the
		// saved value and not from the view.
		v.seekTo(0);
		c.restart().start().resume();
		assertEquals(150000, v.getCurrentPosition());
		assertEquals(25, ((SeekBar) c.get().findViewById(R.id.seekbar)).getProgress());
		assertTrue(v.isPlaying());
	}
}
