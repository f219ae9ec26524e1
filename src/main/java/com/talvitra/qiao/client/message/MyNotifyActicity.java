/*
 * Lists system notices page by page in a pull-to-refresh list, 20 per request. pageNum, isReflesh
 * and flag are shared between the refresh listener and the response handler: a pull-down restarts
 * at page 1 and marks the next success to replace the list, a pull-up asks for the page after the
 * last one loaded. After the first page arrives, a message.update request with mtype "20" is sent,
 * the same key MyMessageActicity reads for the notice badge.
 */
package com.talvitra.qiao.client.message;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.NotifyAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyNotifyActicity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private List<Map> notifys = new ArrayList<Map>();
	private Thread mThread = new Thread();
	private boolean flag = true;
	private String userId;

	/**
	 * Next page to request; it advances only after a non-empty page, so an empty end page is asked
	 * for again on the next pull-up.
	 */
	private int pageNum = 1;

	private NotifyAdapter mAdapter = null;

	/**
	 * Set by a pull-down and left set until a pull-up, so every non-empty response in between
	 * clears the list first.
	 */
	private boolean isReflesh = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.notify));

		mAdapter = new NotifyAdapter(this, notifys);
		lvTeacherList.setAdapter(mAdapter);
		getDatas();
		setListeners();
	}

	private void updateMessage() {
		SignParam sp = new SignParam();
		sp.put("method", "message.update");
		sp.put("userid", userId);
		sp.put("mtype", "20");
		doRequest(sp.getParams(), 1);
	}

	private void getDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "message.qurynotice");
		sp.put("userid", userId);
		sp.put("pageNo", pageNum + "");
		sp.put("pageSize", "20");
		doRequest(sp.getParams(), 0);
		// Raised after each request so the success handler stops the refresh spinner itself.
		flag = true;
	}

	private void setListeners() {
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(MyNotifyActicity.this));
				// Example: after pages 1 and 2 have loaded pageNum is 3; a pull-down resets it to
				// 1, the reply replaces both pages with page 1 and leaves pageNum at 2.
				if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					isReflesh = true;
					pageNum = 1;
					getDatas();
				} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					isReflesh = false;
					getDatas();
				} else {
					// Any other mode just stops the spinner without a request.
					lvTeacherList.onRefreshComplete();
				}
			}
		});

		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				// Retry reuses the current pageNum.
				getDatas();
			}
		});
	}

	@OnClick(R.id.btnLeft)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Only a failure on the first page replaces the list with the error view. Later pages keep
		// what is already loaded and say so in a toast.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> datas = getLists(result);
		if (datas != null && datas.size() > 0) {
			// A pull-down's result empties the list before appending, so only the fresh page is
			// shown.
			if (isReflesh) {
				notifys.clear();
				mAdapter.notifyDataSetChanged();
			}

			notifys.addAll(datas);
			mAdapter.notifyDataSetChanged();

			if (flag) {
				flag = false;
				lvTeacherList.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// Only the first page swaps out the empty view and marks notices read on the server;
			// type 1 keeps that update apart from list requests, which use 0.
			if (pageNum == 1) {
				emptyR.complete(lvTeacherList);
				updateMessage();
			}
			pageNum++;
		} else {
			// An empty first page shows the no-data view; an empty later page leaves the list as
			// it is and only ends the refresh.
			if (pageNum == 1) {
				emptyR.noDatas(lvTeacherList, getResources().getString(R.string.no_datas));
			}
			lvTeacherList.onRefreshComplete();
		}
	}

}
