/*
 * Searches lessons by keyword and shows the results in a pull-to-refresh grid, twenty per page.
 * loadDatas sends the "les.search" request for the current pageNum. OnHttpTaskComplete appends
 * each non-empty page and advances pageNum, so each pull fetches the next page instead of
 * reloading. A new keyword from the search dialog clears the list and restarts at page 1. Empty or
 * failed first pages are shown through emptyR.
 */
package com.talvitra.qiao.client.course;

import android.view.View;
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

public class CourseSearchActivity extends RootActivity {
	
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.tvSearch)
	private TextView tvSearch;
	
	/**
	 * The next page to request; starts at 1 and grows only after a page returns items.
	 */
	private int pageNum = 1;
	private List<Map> datas = new ArrayList<Map>();
	private MainGridAdapter mAdapter = null;
	private Thread mThread = new Thread();
	/**
	 * Set true after every request. The completion handler uses it to choose between ending the
	 * pull animation and notifying mThread.
	 */
	private boolean flag = true;
	private String searchKey = null;
	private String userId = null;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_course_search);
	}
	
	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		searchKey = this.getIntent().getStringExtra("mapkey");
		setText();
		mAdapter = new MainGridAdapter(this, datas, 0);
		courseGv.setAdapter(mAdapter);
		loadDatas();
		initListeres();
	}
	
	private void initListeres() {
		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(CourseSearchActivity.this));
				flag = false;
				loadDatas();
			}
		});
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				// The empty view's retry requests the same pageNum again.
				loadDatas();
			}
		});
	}
	
	/**
	 * emptyImgView clicks match no case below and do nothing here.
	 */
	@OnClick({R.id.btnBack, R.id.btnSearch, R.id.tvSearch, R.id.emptyImgView})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnSearch:
			search();
			break;
		case R.id.tvSearch:
			search();
			break;
		default:
			break;
		}
	}
	
	private void setText() {
		tvSearch.setText("搜索  " + searchKey);
	}
	
	/**
	 * Opens the search dialog in mode 1; the current results stay until the callback delivers a
	 * new keyword.
	 */
	private void search() {
		SearchDialogUtil sd = new SearchDialogUtil(this);
		sd.setType(1);
		sd.setSearch(new SearchDialogUtil.ISearch() {
			
			@Override
			public void doSearch(String search) {
				searchKey = search;
				// Clearing and resetting to page 1 before loading makes the new keyword's results
				// replace the old ones instead of extending them.
				datas.clear();
				pageNum = 1;
				loadDatas();
				setText();
			}
		});
	}
	
	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.search");
		sp.put("userid", userId);
		sp.put("keyWord", searchKey);
		// The page is sent as a string; after two pages have returned items this sends "3".
		sp.put("pageNum", pageNum + "");
		sp.put("pageSize", "20");
		doRequest(sp.getParams(), 0);
		flag = true;
	}
	
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> lists = getLists(result);
		// A page with items is appended and the grid updated. On the first page the empty view
		// gives way to the grid, and pageNum then moves on, for example from 1 to 2.
		if(lists != null && lists.size() > 0) {
			datas.addAll(lists);
			mAdapter.notifyDataSetChanged();
			if(flag) {
				flag = false;
				courseGv.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			if(pageNum == 1) {
				emptyR.complete(courseGv);
			}
			pageNum++;
		} else {
			// Only an empty first page shows the no-data view; a later empty page just ends the
			// pull animation and leaves pageNum as it is.
			if(pageNum == 1) {
				emptyR.noDatas(courseGv, getResources().getString(R.string.no_datas));
			}
			courseGv.onRefreshComplete();
		}
	}
	
	@Override
	public void OnHttpNetWork(String str) {
		// Errors replace the grid with the empty view only on page 1; on later pages the results
		// already shown stay.
		if(pageNum == 1) {
			emptyR.failure(courseGv, str);
		}
		courseGv.onRefreshComplete();
	}
	
	@Override
	public void OnHttpFailure(String str) {
		if(pageNum == 1) {
			emptyR.failure(courseGv, str);
		}
		courseGv.onRefreshComplete();
	}
	
}
