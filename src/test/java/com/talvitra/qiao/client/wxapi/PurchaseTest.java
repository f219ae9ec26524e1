/*
 * Covers paying for a lesson and tipping in the main player through Alipay and WeChat. Without a
 * shadow the payment fails, so these tests check that an unpaid order (status 0) is stored and the
 * lesson stays on its preview. The Paid shadow replaces PayTask.pay. With status 9000 it confirms
 * the order on the stub server before it returns, and with 8000 it leaves the payment pending.
 * weChatAnswers delivers the intent the player started for itself back through newIntent, and wx
 * builds pay responses that are fed to onResp directly.
 */
package com.talvitra.qiao.client.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.alipay.sdk.app.PayTask;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends Host {

	/**
	 * The path of l4's preview; every test where payment does not complete must still show it.
	 */
	static final String PREVIEW = "http://video.example/getLessonMP4Overiew/false_l4.mp4";

	/** The payment provider in the tests only: 9000 confirms the order with the server first, 8000 leaves it pending. */
	@Implements(PayTask.class)
	public static class Paid {
		/**
		 * Static, so one value applies to all shadow instances; a test that changes it puts it
		 * back to "9000" in a finally block so later tests get confirmation again.
		 */
		static String status = "9000";

		@Implementation
		protected String pay(String orderInfo) {
			// Takes the order number from the out_trade_no="…" field of the order string; the test
			// fails if the field is missing.
			Matcher m = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(orderInfo);
			assertTrue(orderInfo, m.find());
			if (status.equals("9000"))
				server.store.confirmPayment(m.group(1));
			// Answers in the brace-wrapped resultStatus format the player parses, and only the
			// status value changes.
			return "resultStatus={" + status + "};memo={};result={}";
		}
	}

	static ActivityController<WXPayEntryActivity> player(String lessonId) {
		ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra(IntentUtil.MAPKEY, lessonId)).setup();
		settle();
		return c;
	}

	/** Hands WeChat's answer to the pay request (the intent it started) to the single-top activity that asked. */
	static void weChatAnswers(ActivityController<? extends Activity> c) {
		// Waits for the player to start an intent, then checks that it targets the player's own
		// class and delivers it through newIntent, as a single-top activity would receive it.
		settle(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(c.get().getClass().getName(), answer.getComponent().getClassName());
		c.newIntent(answer);
	}

	/** Taps a view of the popup shown last (join prompt, payment choice, amount). */
	static void tap(int id) {
		// Always uses the popup shown last, so the order of taps decides which popup a given id is
		// looked up in.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static VideoView previewEnds(Activity p) {
		VideoView v = p.findViewById(R.id.videoview);
		// The duration is set before completion fires, so the player can work out the preview's
		// end with a nonzero length.
		shadowOf(v).setDuration(900000);
		shadowOf(v).getOnCompletionListener().onCompletion(null);
		return v;
	}

	@Test
	public void buyingAPaidLessonLeavesAnUnpaidOrderAndTheLessonLocked() {
		ActivityController<WXPayEntryActivity> c = player("l4");
		Activity p = c.get();
		VideoView v = previewEnds(p);
		assertEquals(PREVIEW, shadowOf(v).getVideoPath());
		View join = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A guest's join goes to login and carries the lesson id.
		tap(R.id.btnJoin);
		Intent login = shadowOf(p).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("l4", login.getStringExtra(IntentUtil.MAPKEY));
		newUser("buyer");
		tap(R.id.btnJoin);
		// With no Paid shadow the Alipay call fails, which leaves the order at status 0.
		tap(R.id.tvZhiFuBaoPay);
		settle(() -> "支付失败".equals(toast()));
		String me = UserUtil.getUserId(p);
		Row order = server.store.find("orders", "userid", me);
		// Reads the order as otype, lessonid, price and status: a "buy" of l4 at 12.5, still
		// unpaid.
		assertEquals("buy l4 12.5 0", order.s("otype") + " " + order.s("lessonid") + " " + order.s("price") + " " + order.s("status"));
		assertFalse(server.store.enrolled(me, "l4"));
		assertEquals(PREVIEW, shadowOf(v).getVideoPath());
		// Uses the join popup captured before login, which is still able to start the payment
		// choice.
		join.findViewById(R.id.btnJoin).performClick();
		tap(R.id.tvWeChatPay);
		weChatAnswers(c);
		assertEquals("用户取消支付", toast());
		// Each payment attempt stores its own order, so the failed Alipay try and the cancelled
		// WeChat try leave two unpaid orders.
		assertEquals(2, server.store.where("orders", "userid", me).size());
		assertFalse(server.store.enrolled(me, "l4"));
		assertEquals(PREVIEW, shadowOf(v).getVideoPath());
	}

	@Test
	@Config(shadows = Paid.class)
	public void aPaymentTheProviderConfirmsOpensTheFullVideo() {
		newUser("payer");
		Activity p = player("l4").get();
		VideoView v = previewEnds(p);
		tap(R.id.btnJoin);
		tap(R.id.tvZhiFuBaoPay);
		// Settles until the player switches from the preview to the full l4 video, which happens
		// only after the provider confirmed the order.
		settle(() -> shadowOf(v).getVideoPath().equals("http://video.example/getLessonMP4/true_l4.mp4"));
		assertEquals("支付成功", toast());
		assertTrue(server.store.enrolled(UserUtil.getUserId(p), "l4"));
	}

	@Test
	@Config(shadows = Paid.class)
	public void aPaymentStillBeingConfirmedIsReportedAndKeepsTheLessonLocked() {
		Paid.status = "8000";
		try {
			newUser("pending");
			Activity p = player("l4").get();
			VideoView v = previewEnds(p);
			tap(R.id.btnJoin);
			tap(R.id.tvZhiFuBaoPay);
			// With status 8000 the player shows the still-confirming toast. The extra settle gives
			// any late unlock a chance to happen before the lesson is checked as still locked.
			settle(() -> "支付结果确认中".equals(toast()));
			settle();
			assertFalse(server.store.enrolled(UserUtil.getUserId(p), "l4"));
			assertEquals(PREVIEW, shadowOf(v).getVideoPath());
		} finally {
			Paid.status = "9000";
		}
	}

	@Test
	public void tipChecksTheAmountAndLeavesAnUnpaidReward() {
		newUser("tipper");
		ActivityController<WXPayEntryActivity> c = player("l1");
		Activity p = c.get();
		p.findViewById(R.id.ivEnjoyPlaying).performClick();
		EditText amount = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.etPrice);
		// "3.141" has three decimal places and is refused before any popup for choosing payment.
		amount.setText("3.141");
		tap(R.id.btnEnjoyPlaying);
		assertEquals("金额格式不正确，如果有小数，只能输入两位小数", toast());
		// Tips of "0" and "6.6" through Alipay: the server refuses the zero tip, and the valid one
		// fails at payment.
		for (String[] tip : new String[][] {{"0", "打赏失败"}, {"6.6", "支付失败"}}) {
			p.findViewById(R.id.ivEnjoyPlaying).performClick();
			amount.setText(tip[0]);
			tap(R.id.btnEnjoyPlaying);
			tap(R.id.tvZhiFuBaoPay);
			settle(() -> tip[1].equals(toast()));
		}
		// a WeChat tip the server refuses leaves no progress dialog up
		p.findViewById(R.id.ivEnjoyPlaying).performClick();
		amount.setText("0");
		tap(R.id.btnEnjoyPlaying);
		tap(R.id.tvWeChatPay);
		settle(() -> "打赏失败".equals(toast()));
		// When the server refuses a WeChat tip, the progress dialog must be closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The amount field found in the first tip popup is set before the tip popup is opened
		// again for the last tip.
		amount.setText("6.6");
		p.findViewById(R.id.ivEnjoyPlaying).performClick();
		tap(R.id.btnEnjoyPlaying);
		tap(R.id.tvWeChatPay);
		weChatAnswers(c);
		assertEquals("用户取消支付", toast());
		// Every stored order for this user must be an unpaid 6.6 reward on l1; the refused zero
		// tips left none.
		for (Row reward : server.store.where("orders", "userid", UserUtil.getUserId(p)))
			assertEquals("reward l1 6.6 0", reward.s("otype") + " " + reward.s("lessonid") + " " + reward.s("price") + " " + reward.s("status"));
		assertEquals(2, server.store.where("orders", "userid", UserUtil.getUserId(p)).size());
	}

	private static BaseResp wx(int code) {
		// An anonymous BaseResp that reports the WeChat pay command type, so onResp handles it as
		// a pay result; only errCode changes between calls.
		BaseResp r = new BaseResp() {
			@Override
			public int getType() {
				return ConstantsAPI.COMMAND_PAY_BY_WX;
			}
		};
		r.errCode = code;
		return r;
	}

	@Test
	public void weChatPayResultsAreShownAndSuccessIsCheckedWithTheServer() {
		newUser("wechat");
		WXPayEntryActivity p = player("l4").get();
		p.onResp(wx(BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("用户取消支付", toast());
		p.onResp(wx(BaseResp.ErrCode.ERR_COMM));
		assertEquals("微信支付失败", toast());
		// Success only shows a toast at first; the settle that follows lets the player check the
		// payment with the server, which for this order ends in the load-failure toast.
		p.onResp(wx(BaseResp.ErrCode.ERR_OK));
		assertEquals("微信支付成功", toast());
		settle();
		assertEquals("加载失败，请重新进入！", toast());
	}
}
