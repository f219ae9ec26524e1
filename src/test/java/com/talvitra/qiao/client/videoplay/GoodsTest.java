/*
 * Drives the shop screens against the stub server: the teacher's goods grid, the goods detail
 * screen, and the goods order form. The detail test shows that a buy started as a guest continues
 * on that same screen after login. It also shows that no buy starts before the product has loaded.
 * Another test rebuilds the goods, comments and sections fragments through an activity recreation.
 * The last two tests walk the order form's checks in a fixed order and read the saved order back
 * from the server store.
 */
package com.talvitra.qiao.client.videoplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.Screens;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends Host {

	/**
	 * Reads the current text of a TextView by id, so a missing or non-text view fails with an
	 * exception rather than an assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only the text of the latest toast, so each check must come straight after the click
	 * that should raise it, before another toast replaces it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void teacherShopListsGoodsAndTheBuyResumesAfterLogin() {
		HashMap<String, String> t1 = new HashMap<>();
		t1.put("id", "t1");
		// The teacher map only needs an id; "t1" is the teacher whose goods the stub server holds,
		// and the grid below expects two of them.
		FragmentActivity home = Robolectric.buildActivity(TeacherHomeActivity.class, new Intent().putExtra(IntentUtil.MAPKEY, t1)).setup().get();
		home.findViewById(R.id.rlTGoods).performClick();
		settle();
		// The shop tab is found by its fragment class rather than by position, so it does not
		// matter which other fragments the teacher home adds.
		Fragment shop = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GoodsFragment).findFirst().get();
		PullToRefreshGridView ptr = shop.getView().findViewById(R.id.courseGv);
		ListAdapter grid = ptr.getRefreshableView().getAdapter();
		assertEquals(2, grid.getCount());
		// A pull done while the server is down must still end the refresh, or the spinner would
		// stay up.
		serverDown(() -> Screens.pull(ptr, false));
		assertFalse(ptr.isRefreshing());
		// Clicking the first grid cell should start the detail screen; the started intent is
		// reused below to build several detail screens with the same product.
		grid.getView(0, null, null).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		Activity d = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		// A second detail screen on the same product that never taps buy; the check near the end
		// proves the post-login resume reaches only the screen that asked.
		Activity notBuying = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get();
		settle();
		assertEquals("秘制红烧酱料 ￥25.00", text(d, R.id.tvName) + " " + text(d, R.id.tvPrice));
		// Gallery items are maps and the second one is read by its "picurl" key, so the detail
		// loads more than one picture per product.
		assertEquals("http://localhost/img/product-p1-b.png", ((Map) ((Gallery) d.findViewById(R.id.goodsGallery)).getAdapter().getItem(1)).get("picurl"));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.wvDetail)).getLastLoadDataWithBaseURL().data.contains("一瓶可做五次"));
		assertEquals("1", text(d, R.id.etNum));
		// One tap on the add button takes the quantity from 1 to 2, which is the "num" expected in
		// the buy intent.
		d.findViewById(R.id.tvAdd).performClick();
		d.findViewById(R.id.btnBuy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// After login the first detail screen starts the order screen by itself, with the product
		// id and the chosen quantity in the map extra.
		logIn("student@qiao.example", "study123");
		Map buy = (Map) shadowOf(d).getNextStartedActivity().getSerializableExtra(IntentUtil.MAPKEY);
		assertEquals("p1 2", buy.get("id") + " " + buy.get("num"));
		assertNull(shadowOf(notBuying).getNextStartedActivity());
		// buy before the product has loaded
		Activity[] unloaded = new Activity[1];
		// The screen is built while the server is down, so the product never loads; tapping buy on
		// it must start nothing.
		serverDown(() -> unloaded[0] = Robolectric.buildActivity(GoodsDetailActivity.class, detail).setup().get());
		unloaded[0].findViewById(R.id.btnBuy).performClick();
		assertNull(shadowOf(unloaded[0]).getNextStartedActivity());
	}

	@Test
	public void aRecreatedScreenGetsItsGoodsCommentsAndSectionsBack() {
		HashMap<String, String> lesson = new HashMap<>();
		lesson.put("id", "l1");
		lesson.put("lc", "{\"sections\":[{\"name\":\"选肉与焯水\"}]}");
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Each fragment is built with its own arguments, and after recreate() only the saved state
		// is left. The test checks that each fragment restores its content from that state rather
		// than from its constructor.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GoodsFragment(1, "t1"))
				.add(android.R.id.content, new VideoCommentsFragment(lesson)).add(android.R.id.content, new KnowlegeFragment(lesson)).commitNow();
		settle();
		c.recreate();
		settle();
		StringBuilder shown = new StringBuilder();
		for (Fragment f : c.get().getSupportFragmentManager().getFragments())
			shown.append(Screens.text(f.getView())).append('|');
		// The (?s) flag lets '.' match newlines in the joined view text, and the '|' separators
		// fix the order: goods, then comments, then sections, which is the order the fragments
		// were added in.
		assertTrue(shown.toString(), shown.toString().matches("(?s).*秘制红烧酱料.*\\|.*讲得很清楚.*\\|.*选肉与焯水.*"));
	}

	/** The order form of that screen for 2 of product p2. */
	public static Activity buyForm(Class<? extends Activity> screen) {
		HashMap<String, Object> p2 = new HashMap<>();
		p2.put("id", "p2");
		p2.put("pname", "不粘烘焙垫");
		p2.put("price", "39.9");
		p2.put("picurl", "http://localhost/img/product-p2.png");
		p2.put("num", 2);
		return Robolectric.buildActivity(screen, new Intent().putExtra(IntentUtil.MAPKEY, p2)).setup().get();
	}

	/**
	 * The form refuses a confirm with no name, then accepts a full form. Payment fails here, yet
	 * the order must already be stored with status 0, and the address must be filled back in on
	 * the next form.
	 */
	@Test
	public void goodsOrderChecksTheFormSavesTheAddressAndStaysUnpaid() {
		newUser("shopper");
		Activity a = buyForm(BuyGoodsActivity.class);
		assertEquals("￥79.80", text(a, R.id.tvTotal));
		a.findViewById(R.id.btnConfirmBuy).performClick();
		assertEquals("请输入姓名", toast());
		type(a, R.id.etName, "张三");
		type(a, R.id.etPhone, "13912345678");
		a.findViewById(R.id.tvArea).performClick();
		// The area picker is a popup list; its first item is picked, and the stored order below
		// expects that to be the area recorded as "areaname".
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		areas.performItemClick(null, 0, 0);
		type(a, R.id.etAddress, "长安街1号");
		type(a, R.id.etCode, "100001");
		a.findViewById(R.id.btnConfirmBuy).performClick();
		// Settles until the payment-failure toast appears, since placing the order and trying
		// payment finish asynchronously.
		settle(() -> "支付失败".equals(toast()));
		// The order is looked up by the current user's id, which newUser("shopper") set up, so
		// orders from other tests do not match.
		Row o = server.store.find("orders", "userid", UserUtil.getUserId(a));
		assertEquals("prodbuy p2 2 79.8 0 北京市 13912345678", o.s("otype") + " " + o.s("prodid") + " " + o.s("num") + " "
				+ o.s("price") + " " + o.s("status") + " " + o.s("areaname") + " " + o.s("mobileno"));
		// A fresh form for the same user must come back with name, address and area already filled
		// in from the order just placed.
		Activity again = buyForm(BuyGoodsActivity.class);
		assertEquals("张三 长安街1号 北京市", text(again, R.id.etName) + " " + text(again, R.id.etAddress) + " " + text(again, R.id.tvArea));
	}

	@Test
	public void goodsOrderFormRejectsEachMissingOrMalformedFieldInTurn() {
		newUser("checker");
		Activity a = buyForm(BuyGoodsActivity.class);
		type(a, R.id.etName, "李四");
		// Each step is {view id name, value to set, expected toast}. The values pile up, so each
		// step fixes the field the previous toast complained about and exposes the next check. For
		// example, a ten-digit phone gives the format error, and eleven digits then moves on to
		// the missing area.
		String[][] steps = {{"etPhone", "", "请输入手机号码"}, {"etPhone", "1391234567", "手机号码格式不对"},
				{"etPhone", "13912345678", "请选择地区"}, {"tvArea", "上海市", "请输入收货地址"}, {"etAddress", "南京路2号", "请输入邮政编码"},
				{"etCode", "012345", "邮政编码格式不对"}, {"etNum", "0", "购买数量必须大于0"}};
		for (String[] s : steps) {
			((TextView) a.findViewById(a.getResources().getIdentifier(s[0], "id", a.getPackageName()))).setText(s[1]);
			a.findViewById(R.id.btnConfirmBuy).performClick();
			assertEquals(s[0], s[2], toast());
		}
		// None of the invalid submissions may have reached the server as an order.
		assertNull(server.store.find("orders", "userid", UserUtil.getUserId(a)));
	}
}
