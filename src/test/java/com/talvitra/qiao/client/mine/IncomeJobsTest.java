/*
 * Drives the income screens in Robolectric against the stub server's store. Each test seeds rows
 * for a fresh user, opens activities and clicks views, then checks texts, toasts, started intents
 * and the rows the app wrote back. The me field holds the user row that earn and add write into,
 * so add must run only after earn has set me. onAWithdrawalDay and inline offsets move Store.clock
 * to a chosen day of the month. The clock method puts the system clock back after every test.
 */
package com.talvitra.qiao.client.mine;

import static com.talvitra.qiao.client.Screens.open;
import static com.talvitra.qiao.client.Screens.pull;
import static com.talvitra.qiao.client.Screens.texts;
import static com.talvitra.qiao.client.Screens.view;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Store;

/** Income overview, income details, withdrawal account, withdraw, withdrawal records. */
@RunWith(RobolectricTestRunner.class)
public class IncomeJobsTest extends Host {
	private Row me;
	/**
	 * A random 11-digit number that starts with 139. nanoTime modulo 10^8 gives at most eight
	 * digits, and %08d pads them with zeros, so 1234567 becomes 13901234567.
	 */
	private final String phone = String.format("139%08d", System.nanoTime() % 100000000);

	/** Signs in a new user. */
	private static Row user() {
		return server.store.find("users", "email", newUser("收益老师"));
	}

	/** Gives the user income, a balance, log entries of each type, two withdrawals, Alipay and bank accounts, a verified phone. */
	private Row earn(Row user, String balance) {
		// with writes these fields into the stored user row and returns it. me keeps that row, so
		// add can stamp userid and later puts on me change what the server serves.
		me = user.with("totalincome", "1000.5", "amount", balance, "damount", "480", "mobile", phone, "mobilevalid", "1",
				"zhifubao", "pay@alipay.example", "idno", "6222000011112222", "bankname", "工商银行");
		long now = server.store.now();
		// Logs fall today, one day back and three days back, which places them on the last days of
		// the income chart.
		add("accountlog", "logtype", "2", "amount", "60", "minamount", "课程收益", "creatime", now);
		add("accountlog", "logtype", "6", "amount", "8.8", "minamount", "打赏收益", "creatime", now - Store.DAY);
		add("accountlog", "logtype", "1", "amount", "400", "minamount", "提现", "creatime", now - 3 * Store.DAY);
		// The two draws are three and nine days old, so the record list shows 400 before 80.
		add("draws", "amount", "400", "banktype", "2", "status", "1", "creatime", now - 3 * Store.DAY);
		add("draws", "amount", "80", "banktype", "2", "status", "1", "creatime", now - 9 * Store.DAY);
		return me;
	}

	private void add(String table, Object... kv) {
		// with is applied after kv, so a fresh id and me's id as userid override any id or userid
		// passed in kv.
		server.store.t(table).add(new Row().with(kv).with("id", server.store.newId("x"), "userid", me.s("id")));
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sets the server's clock to today, or back to the 20th from a later day: a day withdrawals are taken. */
	private static void onAWithdrawalDay() {
		// The offset is min(0, 20 - today's day). On day 7 it is 0 and the clock stays on today.
		// On day 27 it is -7, which moves the clock back to the 20th. It never moves forward, so
		// days 1 to 20 stay as they are.
		Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(Math.min(0, 20 - LocalDate.now().getDayOfMonth())));
	}

	@After
	public void clock() {
		// Resets the static clock so that an offset from one test does not carry into later tests.
		Store.clock = Clock.systemDefaultZone();
	}

	@Test
	public void incomeOverviewAndItsWithdrawRules() {
		earn(user(), "100");
		MyInComeActivity a = open(MyInComeActivity.class, null);
		assertEquals("1000.5|100|", text(a, R.id.tvTotalIncome) + "|" + text(a, R.id.tvBalance) + "|");
		// These values were seeded on the server after sign-in, so loading the income screen is
		// what stored them on the device.
		assertEquals("480", UserUtil.getDamount(a));
		assertEquals("0", UserUtil.getUser(a).getEditflag());
		// Idles the main looper for a second so delayed chart work runs before the chart's points
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<PointValue> days = ((LineChartView) a.findViewById(R.id.chartTop)).getLineChartData().getLines().get(0).getValues();
		// Points 4, 5 and 6 hold 0.0 for two days back (no log), 8.8 from yesterday's reward log
		// and 60.0 from today's course log.
		assertEquals("0.0 8.8 60.0", days.get(4).getY() + " " + days.get(5).getY() + " " + days.get(6).getY());
		a.findViewById(R.id.btnWithDraw).performClick();
		// A balance of exactly 100 is refused and starts nothing. The 100.5 below gets past this
		// check.
		assertEquals("抱歉，您的账户余额不足100元！", toast());
		assertNull(next(a));
		// put changes the stored row, and the screen is opened again so it loads the new balance.
		me.put("amount", "100.5");
		a = open(MyInComeActivity.class, null);
		a.findViewById(R.id.btnWithDraw).performClick();
		Intent in = next(a);
		// the app reads the day from the device's clock
		if (UnitUtil.getDayOfMonth() <= 20)
			assertEquals(WithDrawActivity.class.getName(), in.getComponent().getClassName());
		else
			assertEquals("抱歉，申请提现必须在每月1号~20号！", toast());
	}

	@Test
	public void incomeDetails() {
		Row u = user();
		// MAPKEY "0" is opened before any log exists, so the list shows the no-data text.
		Activity d = open(IncomeDetailActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, "0"));
		assertTrue(texts(d.getWindow().getDecorView()).contains(d.getString(R.string.no_datas)));
		earn(u, "520.5");
		// Twenty more course logs, two days old, give the pull below a further page to bring.
		for (int i = 0; i < 20; i++)
			add("accountlog", "logtype", "2", "amount", "1", "minamount", "课程收益", "creatime", server.store.now() - 2 * Store.DAY);
		MyInComeActivity a = open(MyInComeActivity.class, null);
		a.findViewById(R.id.llTotalInCome).performClick();
		// The intent started by the total tile is passed to open, so the detail screen gets the
		// extra that tile set.
		d = open(IncomeDetailActivity.class, next(a));
		String s = texts(d.getWindow().getDecorView());
		// The total view lists income entries with two decimals and leaves out the 400 withdrawal
		// log.
		assertTrue(s, s.contains("收益明细|") && s.contains("课程收益|￥60.00|") && s.contains("打赏收益|￥8.80|"));
		assertFalse(s, s.contains("提现"));
		// a pull that brings the next page ends, and so does one that fails
		PullToRefreshBase<?> ptr = d.findViewById(R.id.lvTeacherList);
		pull(ptr, true);
		settle();
		assertFalse(ptr.isRefreshing());
		// serverDown runs the pull while the server fails, and the refresh must still end.
		serverDown(() -> pull(ptr, true));
		assertFalse(ptr.isRefreshing());
		a.findViewById(R.id.llBalance).performClick();
		s = texts(open(IncomeDetailActivity.class, next(a)).getWindow().getDecorView());
		// The balance tile's view lists the withdrawal log and leaves out the course income.
		assertTrue(s, s.contains("收支明细|") && s.contains("提现|￥400.00|") && !s.contains("课程收益"));
	}

	@Test
	public void withdrawalAccountWithSmsCodeIsKeptForTheWithdrawal() {
		// No earn is called here, so this user has no account and no verified phone yet.
		me = user();
		WithDrawActivity a = open(WithDrawActivity.class, null);
		// A seven-digit number fails the phone format check.
		type(a, R.id.etWDPhone, "1390000");
		a.findViewById(R.id.btnWDVerify).performClick();
		assertEquals("手机号码格式不对", toast());
		type(a, R.id.etWDName, "张三");
		type(a, R.id.etWDIdentityNo, "11010519491231002X");
		// Confirm checks the fields in turn. With name and ID number filled, the missing card is
		// reported first, and after that the unverified phone.
		a.findViewById(R.id.btnWDConfirm).performClick();
		assertEquals("请输入卡号", toast());
		type(a, R.id.etBankCard, "6222000033334444");
		type(a, R.id.etOpenBank, "建设银行");
		a.findViewById(R.id.btnWDConfirm).performClick();
		assertEquals("请先验证手机", toast());
		type(a, R.id.etWDPhone, phone);
		a.findViewById(R.id.btnWDVerify).performClick();
		settle();
		// Verify starts VerifyPhoneActivity for a result with request code 1. The test opens that
		// screen and returns its result through receiveResult, as the system would.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		VerifyPhoneActivity v = open(VerifyPhoneActivity.class, r.intent);
		// lastSmsCode reads the code that the stub server sent to this phone.
		type(v, R.id.etVPPhone, server.store.lastSmsCode(phone));
		v.findViewById(R.id.btnVPConfirm).performClick();
		settle();
		assertEquals("手机验证成功！", toast());
		assertTrue(v.isFinishing());
		shadowOf(a).receiveResult(r.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("已验证", text(a, R.id.tvVerify));
		a.findViewById(R.id.btnWDConfirm).performClick();
		settle();
		assertEquals(WithDrawStartActivity.class.getName(), next(a).getComponent().getClassName());
		// Confirm saved the account on the server: editflag becomes 1, the card number is stored
		// in idno and the ID number in idcard.
		assertEquals("1|6222000033334444|11010519491231002X|1|" + phone, me.s("editflag") + "|" + me.s("idno") + "|"
				+ me.s("idcard") + "|" + me.s("mobilevalid") + "|" + me.s("mobile"));
		// the account is kept on the device: the withdraw screen shows the card and withdraws to it
		assertFalse(UserUtil.isEditFlag(a));
		WithDrawStartActivity w = open(WithDrawStartActivity.class, null);
		assertEquals("建设银行 6222000033334444", text(w, R.id.tvAccountType) + " " + text(w, R.id.tvAccountNo));
		// Raises the balance to 200 and moves the server onto a withdrawal day, so the 150 request
		// goes through.
		me.put("amount", "200");
		onAWithdrawalDay();
		w.findViewById(R.id.btnSendAuthCode).performClick();
		settle();
		type(w, R.id.etAuthCode, server.store.lastSmsCode(phone));
		type(w, R.id.etMoney, "150");
		w.findViewById(R.id.btnApplyWD).performClick();
		settle();
		Row draw = server.store.find("draws", "userid", me.s("id"));
		// banktype is 1 here, against 2 on the seeded draws, because the card account was used.
		assertEquals("150 1", draw.s("amount") + " " + draw.s("banktype"));
	}

	@Test
	public void withdrawOnlyOnDays1To20AndWithinTheBalance() {
		// The income screen is opened before the withdraw screen so the device holds this user's
		// fields first.
		earn(user(), "520.5").put("editflag", "1");
		open(MyInComeActivity.class, null);
		WithDrawStartActivity w = open(WithDrawStartActivity.class, null);
		// The screen starts on the Alipay account. Picking the bank row in the account dialog
		// switches it to the card.
		assertEquals("支付宝 pay@alipay.example", text(w, R.id.tvAccountType) + " " + text(w, R.id.tvAccountNo));
		w.findViewById(R.id.btnApplyWD).performClick();
		assertEquals("请输入提现金额!", toast());
		w.findViewById(R.id.rlSelect).performClick();
		settle();
		Dialog accounts = ShadowDialog.getLatestDialog();
		((View) view(accounts.getWindow().getDecorView(), "工商银行").getParent()).performClick();
		assertFalse(accounts.isShowing());
		assertEquals("工商银行 6222000011112222", text(w, R.id.tvAccountType) + " " + text(w, R.id.tvAccountNo));
		w.findViewById(R.id.btnSendAuthCode).performClick();
		settle();
		assertEquals("验证码已经发送至手机！", toast());
		type(w, R.id.etAuthCode, server.store.lastSmsCode(phone));
		// 520.6 is 0.1 over the 520.5 balance, and the server answers with a failure.
		type(w, R.id.etMoney, "520.6");
		w.findViewById(R.id.btnApplyWD).performClick();
		settle();
		assertEquals("失败", toast());
		type(w, R.id.etMoney, "150");
		// the server's clock on the 21st, then on a day from 1 to 20
		Store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(21 - LocalDate.now().getDayOfMonth()));
		w.findViewById(R.id.btnApplyWD).performClick();
		settle();
		assertEquals("失败", toast());
		// Back on a withdrawal day, the same 150 goes through.
		onAWithdrawalDay();
		w.findViewById(R.id.btnApplyWD).performClick();
		settle();
		assertEquals("恭喜提现成功，请查询提现帐号！", toast());
		assertTrue(w.isFinishing());
		List<Row> draws = server.store.where("draws", "userid", me.s("id"));
		// 520.5 - 150 = 370.5 and 480 + 150 = 630. The new draw is the third, next to the two
		// seeded ones.
		assertEquals("370.5 630 3", me.s("amount") + " " + me.s("damount") + " " + draws.size());
		assertEquals("150 1", draws.get(2).s("amount") + " " + draws.get(2).s("banktype"));
	}

	@Test
	public void withdrawalRecords() {
		earn(user(), "520.5").put("editflag", "1");
		open(MyInComeActivity.class, null);
		WithDrawStartActivity w = open(WithDrawStartActivity.class, null);
		w.findViewById(R.id.tvWDRecord).performClick();
		WithDrawRecordActivity r = open(WithDrawRecordActivity.class, next(w));
		// The seeded damount, 480, is shown as it is.
		assertEquals("480", ((TextView) r.findViewById(R.id.tvDamount)).getText().toString());
		String s = texts(r.getWindow().getDecorView());
		// indexOf > 0 together with the later position of 80 shows that the 400 draw (three days
		// old) comes before the 80 draw (nine days old).
		assertTrue(s, s.indexOf("￥400.00") > 0 && s.indexOf("￥80.00") > s.indexOf("￥400.00"));
		PullToRefreshBase<?> ptr = r.findViewById(R.id.lvTeacherList);
		pull(ptr, true);
		settle();
		s = texts(r.getWindow().getDecorView());
		// A refresh pull reloads the same list in the same order.
		assertTrue(s, s.indexOf("￥400.00") > 0 && s.indexOf("￥80.00") > s.indexOf("￥400.00"));
		serverDown(() -> pull(ptr, false));
		assertFalse(ptr.isRefreshing());
	}
}
