/*
 * Runs the second lesson player, VideoPlayActivity, against the stub server. With a new user and
 * no balance, it checks that joining a paid lesson and tipping are both refused, and that each
 * refusal opens the WXPayEntryActivity1 screen with no extras. It also reuses the drag,
 * face-delete and timer checks from PlayerTest, because both players share one layout.
 */
package com.talvitra.qiao.client.videoplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.wxapi.PlayerTest;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest extends Host {

	/**
	 * Checks that the next started screen is WXPayEntryActivity1 and that it carries no extras;
	 * calling it also removes that intent from the queue.
	 */
	private static void toTopUp(Activity a) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(WXPayEntryActivity1.class.getName(), in.getComponent().getClassName());
		assertNull(in.getExtras());
	}

	@Test
	public void otherPlayerOpensALessonAndRefusesQiaoDouBuyingAndTippingWithoutBalance() {
		newUser("qiaodou");
		String me = UserUtil.getUserId(RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, "l4")).setup().get();
		settle();
		VideoView v = a.findViewById(R.id.videoview);
		assertEquals("吉他弹唱三十天", ((TextView) a.findViewById(R.id.tvVideoTitle)).getText().toString());
		assertEquals("http://www.lessons.example/getLessonMP4Overiew/false_l4.mp4", shadowOf(v).getVideoPath());
		// Firing the completion listener by hand stands in for the preview ending, which brings up
		// the join popup.
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		View join = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		join.findViewById(R.id.btnJoin).performClick();
		// Joining l4 asks for confirmation in a dialog before it spends any balance.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		settle();
		assertEquals("您的巧豆不足", ShadowToast.getTextOfLatestToast());
		toTopUp(a);
		a.findViewById(R.id.ivEnjoyPlaying).performClick();
		View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Tapping tip with the amount field left as it is fails the amount format check before any
		// balance check is made.
		tip.findViewById(R.id.btnEnjoyPlaying).performClick();
		assertEquals("金额格式不正确，如果有小数，只能输入两位小数", ShadowToast.getTextOfLatestToast());
		((TextView) tip.findViewById(R.id.etPrice)).setText("5.5");
		tip.findViewById(R.id.btnEnjoyPlaying).performClick();
		settle();
		assertEquals("您的巧豆不足", ShadowToast.getTextOfLatestToast());
		toTopUp(a);
		// Neither refusal may enrol the user in l4 or leave any order behind.
		assertFalse(server.store.enrolled(me, "l4"));
		assertTrue(server.store.where("orders", "userid", me).isEmpty());
	}

	@Test
	public void otherPlayerResumesADragAfterASectionJumpDeletesFacesAtTheCursorAndLeavesNoTimer() {
		newUser("otherdrag");
		// The lesson is l3, which this new user has not joined; that is the precondition of the
		// shared drag check.
		PlayerTest.dragAfterJumpDeleteFaceAndDestroy(Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, "l3")).setup());
	}
}
