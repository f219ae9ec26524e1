/*
 * Robolectric tests for the recharge screen WXPayEntryActivity1, checking its balance text, the
 * 1-1000 amount check, failed and cancelled payments that leave the balance at 0, the order form's
 * quantity buttons, and paid top-ups that reach the server's user record and the purchase history
 * list. balance() opens the screen and stores it in the shared fields. topUp() works on that
 * stored screen, so each test calls balance() first.
 */
package com.talvitra.qiao.client.wxapi;

import static com.talvitra.qiao.client.wxapi.PurchaseTest.tap;
import static com.talvitra.qiao.client.wxapi.PurchaseTest.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.Screens;
import com.talvitra.qiao.client.message.MyPurchaseHistoryActivity;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.videoplay.GoodsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class ToolsCentreTest extends Host {

	/**
	 * Set by balance() and read by topUp() and the assertions, so they hold the screen of the
	 * current test only.
	 */
	private ActivityController<WXPayEntryActivity1> centre;
	private Activity tools;

	private TextView balance() {
		centre = Robolectric.buildActivity(WXPayEntryActivity1.class, new Intent()).setup();
		tools = centre.get();
		settle();
		return tools.findViewById(R.id.tvQiaoDouNum);
	}

	/**
	 * Opens the pay popup, finds it as the application's latest popup window, picks the payment
	 * radio button and amount, then confirms through PurchaseTest.tap.
	 */
	private void topUp(String amount, int way) {
		tools.findViewById(R.id.btnPay).performClick();
		View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioGroup) pay.findViewById(R.id.rgPay)).check(way);
		((EditText) pay.findViewById(R.id.etPayNum)).setText(amount);
		tap(R.id.btnConfirmPay);
	}

	/**
	 * Defaults to the Alipay button, whose stub PayTask always answers resultStatus 6001, so this
	 * payment never completes.
	 */
	private void topUp(String amount) {
		topUp(amount, R.id.rbZhiFuBaoPay);
	}

	@Test
	public void toolsCentreShowsTheBalanceAndAnUnpaidTopUpAddsNothing() {
		newUser("qiaodou");
		TextView balance = balance();
		assertEquals("0个", balance.getText().toString());
		// 1001 is one above the allowed range, so the screen shows the error toast, and the count
		// of two orders at the end shows that no order was made for it.
		topUp("1001");
		assertEquals("请输入1-1000的整数", toast());
		topUp("50");
		settle(() -> "支付失败".equals(toast()));
		// The WeChat path ends in the toast "用户取消支付" once PurchaseTest.weChatAnswers has answered
		// for the screen.
		topUp("50", R.id.rbWeiXinPay);
		PurchaseTest.weChatAnswers(centre);
		assertEquals("用户取消支付", toast());
		settle();
		assertEquals("0个", balance.getText().toString());
		// Both orders, one per 50 attempt, must be unpaid recharges: type rechargeQD, price 50,
		// status 0.
		for (Row order : server.store.where("orders", "userid", UserUtil.getUserId(tools)))
			assertEquals("rechargeQD 50 0", order.s("otype") + " " + order.s("price") + " " + order.s("status"));
		assertEquals(2, server.store.where("orders", "userid", UserUtil.getUserId(tools)).size());
	}

	@Test
	public void orderFormQuantityButtonsUpdateTheTotalAndStopAtZero() {
		newUser("counter");
		Activity form = GoodsTest.buyForm(WXPayEntryActivity1.class);
		for (int i = 0; i < 3; i++)
			form.findViewById(R.id.tvReduce).performClick();
		// The expected text is etNum's text, then tvTotal's. Three reduce taps leave the quantity
		// at 0 and no lower, and one add then gives a total of 39.90.
		assertEquals("0 巧豆：0.00", Screens.text(form, R.id.etNum, R.id.tvTotal));
		form.findViewById(R.id.tvAdd).performClick();
		assertEquals("1 巧豆：39.90", Screens.text(form, R.id.etNum, R.id.tvTotal));
	}

	@Test
	@Config(shadows = PurchaseTest.Paid.class)
	public void paidTopUpsRaiseTheBalanceAndAreListedNewestFirst() {
		newUser("history");
		TextView balance = balance();
		topUp("30");
		settle(() -> "30个".equals(balance.getText().toString()));
		topUp("20");
		// 30 + 20 = 50, which is checked both on screen and in the server's stored qdcount.
		settle(() -> "50个".equals(balance.getText().toString()));
		assertEquals("50", server.store.user(UserUtil.getUserId(tools)).s("qdcount"));
		tools.findViewById(R.id.btnRight).performClick();
		// The test checks the intent that btnRight started, then builds the history screen from
		// that intent itself.
		Intent open = shadowOf(tools).getNextStartedActivity();
		assertEquals(MyPurchaseHistoryActivity.class.getName(), open.getComponent().getClassName());
		Activity h = Robolectric.buildActivity(MyPurchaseHistoryActivity.class, open).setup().get();
		settle();
		// The list's adapter is a HeaderViewListAdapter, so the test unwraps it to count only the
		// order rows, not the header.
		ListAdapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) h.findViewById(R.id.lvTeacherList)).getRefreshableView().getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		String[] seen = new String[2];
		for (int i = 0; i < 2; i++) {
			TextView num = rows.getView(i, null, null).findViewById(R.id.tvPHNum);
			seen[i] = num.getText().toString();
		}
		// Newest first: the later top-up of 20 comes before the top-up of 30.
		assertArrayEquals(new String[] {"+20", "+30"}, seen);
	}
}
