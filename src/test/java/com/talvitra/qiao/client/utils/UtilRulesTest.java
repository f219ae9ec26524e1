/*
 * Checks helpers in the utils package one rule at a time. They cover reading a server reply's
 * success flag, keeping the signed-in user in shared preferences, the search dialog's history, and
 * turning notice and reply text into clickable spans. Each test works on a plain Activity built
 * with the test instance.
 */
package com.talvitra.qiao.client.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvitra.qiao.client.Host;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.sign.User;

import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest extends Host {

	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void successIsReadOnlyFromDataSuccessAndAnyOtherReplyIsAFailure() {
		StringBuilder got = new StringBuilder();
		// Only data.success counts, as boolean true or the string "true". A top-level success,
		// false, an array for data, non-JSON text, an empty string and null all give false, hence
		// TTFFFFFF.
		for (String reply : new String[] {"{\"data\":{\"success\":true}}", "{\"data\":{\"success\":\"true\"}}",
				"{\"success\":true,\"data\":{}}", "{\"data\":{\"success\":false,\"ret\":\"x\"}}", "{\"data\":[]}", "<html>", "", null})
			got.append(ResultUitl.isSuccess(reply) ? 'T' : 'F');
		assertEquals("TTFFFFFF", got.toString());
	}

	@Test
	public void signedInUserIsKeptInBase64AndReadBackUntilDeleted() {
		logIn("teacher@qiao.example", "teach123");
		// The nickname is stored as Base64 of its UTF-8 bytes under nickName in the
		// userinformation preferences, and getUser decodes it.
		assertEquals(Base64.getEncoder().encodeToString("王小厨".getBytes(UTF_8)),
				a.getSharedPreferences("userinformation", 0).getString("nickName", null));
		User u = UserUtil.getUser(a);
		assertEquals("t1 王小厨 teacher@qiao.example teach123 true",
				u.getUserId() + " " + u.getNickName() + " " + u.geteMail() + " " + u.getPassword() + " " + u.isTeacher());
		u.setNickName("新名字");
		UserUtil.updateUser(a, u);
		assertEquals("t1 新名字 true", UserUtil.getUserId(a) + " " + UserUtil.getNiceName(a) + " " + UserUtil.is7QiaoAccount(a));
		UserUtil.deleteUser(a);
		// After deleteUser both the login and the account flag read false.
		assertFalse(UserUtil.isLogin(a));
		assertFalse(UserUtil.is7QiaoAccount(a));
	}

	private Dialog search(String term) {
		// Creating SearchDialogUtil shows its dialog, which is fetched as the latest dialog; a
		// null term only opens it.
		new SearchDialogUtil(a);
		Dialog d = ShadowDialog.getLatestDialog();
		if (term != null) {
			((EditText) d.findViewById(R.id.etSearch)).setText(term);
			d.findViewById(R.id.btnSearch).performClick();
		}
		return d;
	}

	@Test
	public void searchHistoryKeepsTheTenNewestDistinctTermsWholeNewestFirstAboveTheClearEntry() {
		// A blank term is rejected with a toast.
		search(" ");
		assertEquals("请输入搜索关键字！", ShadowToast.getTextOfLatestToast());
		for (String t : "k1 k2 k3 k4 k5 k6 k7 k8 k9 k-10 k5 k-10 k11".split(" "))
			search(t);
		Dialog d = search(null);
		ListAdapter ad = ((PullToRefreshListView) d.findViewById(R.id.lvTeacherList)).getRefreshableView().getAdapter();
		// The list may wrap its adapter for header or footer views, so it is unwrapped to index
		// only the history rows.
		ad = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			rows.append(((TextView) ad.getView(i, null, null).findViewById(R.id.tvSearch)).getText()).append(' ');
		// Eleven distinct terms arrive. A repeated term (k5, k-10) keeps its first place rather
		// than moving up, the oldest, k1, drops out to keep ten, and k-10 stays whole. The clear
		// entry is the last row.
		assertEquals("k11 k-10 k9 k8 k7 k6 k5 k4 k3 k2 清除记录 ", rows.toString());
		ad.getView(ad.getCount() - 1, null, null).findViewById(R.id.tvSearch).performClick();
		assertEquals(0, SearchUtil.getStrArray().size());
	}

	@Test
	public void noticeLinksBecomePlainTextWhoseSpansOpenThePlayerOrTheTeacherAndABrokenLinkOpensNothing() {
		TextView tv = new TextView(a);
		// Targets are written with herf or href and with either quote. v/1 opens
		// WXPayEntryActivity with 1 and notifyPlay, t/2 opens TeacherHomeActivity with notifyid 2,
		// and x opens nothing.
		NotifyTextParser.textParser("<p>先看<a herf=\"v/1\">红烧肉</a>，再关注<a href='t/2'>李老师</a>或<a herf=\"x\">别的</a></p>", tv, a);
		Spanned s = (Spanned) tv.getText();
		assertEquals("先看红烧肉，再关注李老师或别的", s.toString().trim());
		StringBuilder got = new StringBuilder();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
			span.onClick(tv);
			Intent in = shadowOf(a).getNextStartedActivity();
			got.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append('>').append(in == null ? "-"
					: in.getComponent().getShortClassName() + " " + in.getExtras().get(IntentUtil.MAPKEY) + " "
							+ in.getStringExtra(IntentUtil.STRINGKEY)).append(';');
		}
		assertEquals("红烧肉>.wxapi.WXPayEntryActivity 1 notifyPlay;李老师>.teacher.TeacherHomeActivity {notifyid=2} null;别的>-;",
				got.toString());
	}

	private static String spans(TextView tv) {
		Spanned s = (Spanned) tv.getText();
		StringBuilder got = new StringBuilder();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
			got.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append(';');
		return got.toString();
	}

	@Test
	public void namesInARepliedOrParsedTextAreHighlightedAsWrittenAndStayHighlighted() {
		TextView tv = new TextView(a);
		// The names contain ( and ., which are matched as written: a.b is highlighted but axb is
		// not, giving two spans.
		ReplayTextParser.textParser("小(明：@a.b  问axb", "小(明", "a.b", tv, a);
		assertEquals("小(明;a.b;", spans(tv));
		// The same TextView is reused; after the second parse only its one name is a span.
		TextParserUtil.textParser1("李老师说f01好", "李老师", tv, a);
		assertEquals("李老师;", spans(tv));
	}
}
