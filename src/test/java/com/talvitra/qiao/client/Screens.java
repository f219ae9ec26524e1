package com.talvitra.qiao.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;

/** Reading what the app's screens show, and following the app's own intents (for the job tests). */
public final class Screens {

	/** Opens the activity of the intent as the app started it, and lets its requests settle. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Intent in) throws Exception {
		return (A) open((Class<Activity>) Class.forName(in.getComponent().getClassName()), in);
	}

	/** Opens the activity with the intent (or none), and lets its requests settle. */
	public static <A extends Activity> A open(Class<A> c, Intent in) {
		A a = Robolectric.buildActivity(c, in).setup().get();
		Host.settle();
		return a;
	}

	/** Opens the activity that the given one started last. */
	public static <A extends Activity> A next(Activity from) throws Exception {
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Pulls a pull-to-refresh view by touch as a user does: down from the start, or up from the end. */
	public static void pull(PullToRefreshBase<?> v, boolean down) {
		if (!down && v.getRefreshableView() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getRefreshableView();
			// the last row that can be selected: a list's footers (as the pull-up frame) cannot
			list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int y = 0; y <= 800; y += 40)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? 0 : y < 800 ? 2 : 1, 100, down ? 100 + y : v.getHeight() - 20 - y, 0));
	}

	/** The texts a view shows, depth first, joined by spaces; an adapter view gives its rows. */
	public static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			return rows((AdapterView<?>) v);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && !t.isEmpty() ? " " : "").append(t);
		}
		return sb.toString();
	}

	public static String text(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(text(a.findViewById(id)));
		return sb.toString();
	}

	/** Row i (not counting list headers) as the app's adapter draws it. */
	public static View row(AdapterView<?> v, int i) {
		Adapter ad = v.getAdapter();
		ad = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
		return i < ad.getCount() ? ad.getView(i, null, v) : null;
	}

	/** The rows (without list headers), "|" between rows. */
	public static String rows(AdapterView<?> v) {
		StringBuilder sb = new StringBuilder();
		View r;
		for (int i = 0; (r = row(v, i)) != null; i++)
			sb.append(i > 0 ? "|" : "").append(text(r));
		return sb.toString();
	}

	/** The view of the fragment the activity shows now. */
	public static View shown(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.isVisible())
				return f.getView();
		return null;
	}

	/** The texts the shown text views show, each followed by "|". */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.isShown() && v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The shown text view with that text. */
	public static View view(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (view(((ViewGroup) v).getChildAt(i), text) != null)
				return view(((ViewGroup) v).getChildAt(i), text);
		return null;
	}
}
