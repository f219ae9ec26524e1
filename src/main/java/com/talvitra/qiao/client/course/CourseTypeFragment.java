/*
 * Shows one sorted, paged grid of courses for the category held by CourseUtil. initDatas builds an
 * empty list shared with MainGridAdapter and requests page 1. Each non-empty reply to
 * OnHttpTaskComplete is appended to that list and advances pageNum, and pull-to-refresh fetches
 * the next page. A course broadcast clears the list and starts again from page 1. The empty view
 * shows no data or a failure only while nothing has been loaded.
 */
package com.talvitra.qiao.client.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MainGridAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseTypeFragment extends RootFragment {
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private int type = 0;
	/**
	 * Next page to request. It starts at 1 and moves on only after a page returns at least one
	 * row, so the page 1 checks in the callbacks mean nothing is shown yet.
	 */
	private int pageNum = 1;
	private List<Map> datas = null;
	private MainGridAdapter mainGridAdapter = null;
	private Thread mThread = new Thread();
	/**
	 * Decides in OnHttpTaskComplete between ending the pull indicator and notifying mThread;
	 * loadDatas sets it back to true after each request is sent.
	 */
	private boolean flag = true;
	private Receiver mReceiver = null;
	
	public CourseTypeFragment(int type){
		// kept as arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public CourseTypeFragment(){
	}
	@Override
	public void setView() {
		setContentView(R.layout.gridview_layout);
	}

	@Override
	public void initDatas() {
		// Arguments exist only when the int constructor or the system set them, so a fragment made
		// with the empty constructor needs them set before this runs.
		type = getArguments().getInt("type");
		mReceiver = new Receiver();
		SendBroadUtil.registerReceiver(getActivity(), mReceiver, "com.talvitra.qiao.client.course");
		datas = new ArrayList<Map>();
		mainGridAdapter = new MainGridAdapter(getActivity(), datas, type);
		courseGv.setAdapter(mainGridAdapter);
		loadDatas();
		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(getActivity()));
				// pageNum is not reset here, so a pull asks for the next page and appends it; for
				// example, after pages 1 and 2 it requests page 3.
				flag = false;
				loadDatas();
			}
		});
		//重新加载
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener(){

			@Override
			public void onClick() {
				loadDatas();
			}
		});
	}
	private void loadDatas(){
		SignParam sp = new SignParam();
		sp.put("method", "les.query");
		// A type outside these four cases sends no orderType.
		switch (type) {
		case VideoConstanst.NEWEST:
			sp.put("orderType", "publishTime");
			break;
		case VideoConstanst.HOTEST:
			sp.put("orderType", "studentNum");
			break;
		case VideoConstanst.COMMENTS:
			sp.put("orderType", "commentNum");
			break;
		case VideoConstanst.SOMEPAISE:
			sp.put("orderType", "loveNum");
			break;
		}
		// String concatenation turns a missing courseIds value into the text "null" rather than
		// leaving the parameter out.
		sp.put("category", CourseUtil.getCourse().get("courseIds")+"");
		sp.put("pageNum", pageNum+"");
		sp.put("pageSize", "20");
		doRequest(sp.getParams(), 0);
		flag = true;
	}
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}
	@Override
	public void OnHttpTaskComplete(String result,int type) {
		List<Map> lists = getLists(result);
		if (null != lists && lists.size() > 0) {
			// Rows are appended and never replaced, so each successful reply grows the grid by up
			// to 20 rows.
			datas.addAll(lists);
			mainGridAdapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				courseGv.onRefreshComplete();
			}else{
				synchronized (mThread) {
					mThread.notify();
				}
			}
			if (pageNum == 1) {
				emptyR.complete(courseGv);
			}
			pageNum++;
		}else{
			// An empty reply past page 1 leaves pageNum unchanged, so the next pull asks for the
			// same page again.
			if (pageNum == 1) {
				emptyR.noDatas(courseGv,getResources().getString(R.string.no_datas));
			}
			courseGv.onRefreshComplete();
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		if (pageNum == 1) {
			emptyR.failure(courseGv,msg);
		}
		courseGv.onRefreshComplete();
	}

	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(courseGv,msg);
		}
		courseGv.onRefreshComplete();
	}
	private class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets paging and flag and empties the shared list before reloading, so the new page
			// 1 replaces the grid rather than extending it.
			if (intent.getAction().equals("com.talvitra.qiao.client.course")) {
				pageNum = 1;
				flag = true;
				datas.clear();
				mainGridAdapter.notifyDataSetChanged();
				loadDatas();
			}
		}
		
	}
}
