/*
 * Shows a paged grid of lessons for the item passed in the intent under "mapkey". A map with
 * "hotId" runs a keyword search on its name through les.search. Any other map lists the lessons of
 * topic "id" through topic.lesson. switchDatas picks the request for the first load, for
 * pull-to-refresh and for retry. OnHttpTaskComplete appends each non-empty page to datas and
 * advances pageNum. The empty and failure views are only touched while the first page is still
 * missing.
 */
package com.talvitra.qiao.client.homepage;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MainGridAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotSubjectActivity extends RootActivity {
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	/**
	 * This is the next page to request. It rises only after a non-empty page and is never reset,
	 * so a refresh fetches and appends the following page rather than reloading page 1.
	 */
	private int pageNum = 1;
	private List<Map> datas = new ArrayList<Map>();
	private MainGridAdapter mAdapter = null;
	private Thread mThread = new Thread();
	private boolean flag = true;
	private String userId = null;
	/**
	 * The passed map must hold "name", plus either "hotId" or "id", depending on the mode.
	 */
	private Map data = null;
	private String tid = null;
	private String searchKey = null;
	// type：0为topic.lesson；1为keyword
	private int type = 0;

	@Override
	public void setView() {
		setContentView(R.layout.gridview2_title_layout);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initDatas() {
		// The launching intent must carry extras with a Map under "mapkey", or this line fails.
		data = (Map) getIntent().getExtras().get("mapkey");
		btnLeft.setBackgroundResource(R.drawable.back);
		// String concatenation turns a missing name into the text "null" rather than throwing.
		searchKey = "" + data.get("name");
		tvMiddleTitle.setText(searchKey);

		// Only the presence of "hotId" matters, not its value. For example, {name: Java, hotId: 3}
		// searches the keyword Java, while {name: Java, id: 12} sends tid "12".
		if (data.containsKey("hotId")) {
			type = 1;
		} else {
			tid = "" + data.get("id");
			type = 0;
		}

		btnRight.setBackgroundResource(R.drawable.search);
		btnRight.setText("搜索");
		userId = UserUtil.getUserId(this);
		// The adapter wraps the same datas list that OnHttpTaskComplete appends to, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new MainGridAdapter(this, datas, 0);
		courseGv.setAdapter(mAdapter);

		switchDatas();
		initListeres();
	}

	private void switchDatas() {
		switch (type) {
		case 0:
			loadDatas();
			break;
		case 1:
			searchDatas();
			break;
		}
	}

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "topic.lesson");
		sp.put("userid", userId);
		sp.put("tid", tid);
		sp.put("pageNum", "" + pageNum);
		// Both request kinds use the same fixed page size of 20.
		sp.put("pageSize", "20");
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	private void searchDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.search");
		sp.put("userid", userId);
		sp.put("keyWord", searchKey);
		sp.put("pageNum", "" + pageNum);
		sp.put("pageSize", "20");
		// Both requests pass tag 0, so the response handler does not branch on the mode.
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	private void initListeres() {
		// 刷新
		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						UnitUtil.getLabel(HotSubjectActivity.this));
				// pageNum is not reset here, so a pull asks for the page after the last non-empty
				// one.
				flag = false;
				switchDatas();
			}
		});
		// 错误重新加载
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				switchDatas();
			}
		});
	}

	@OnClick({ R.id.btnLeft, R.id.btnRight })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			new SearchDialogUtil(this);
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// A failure on a later page keeps the rows already shown and only stops the refresh
		// indicator.
		if (pageNum == 1) {
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// The int parameter hides the field type. Every request here passes 0, so its value is not
		// read.
		List<Map> lists = getLists(result);
		if (lists != null && lists.size() > 0) {
			datas.addAll(lists);
			mAdapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				courseGv.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// Only the first successful page swaps the empty view for the grid.
			if (pageNum == 1) {
				emptyR.complete(courseGv);
			}
			pageNum++;
		} else {
			// An empty page leaves pageNum unchanged, so the next pull asks for the same page
			// again. For example, with 45 results, pages 1 to 3 add 20, 20 and 5 rows and pageNum
			// ends at 4. An empty page 4 then keeps it at 4.
			if (pageNum == 1) {
				emptyR.noDatas(courseGv,
						getResources().getString(R.string.no_datas));
			}
			courseGv.onRefreshComplete();
		}
	}
}
