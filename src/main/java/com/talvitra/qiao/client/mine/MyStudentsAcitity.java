/*
 * Shows the signed-in member's students in a pull-to-refresh list, fetched 20 at a time with the
 * "user.studylist" request. loadDatas asks for the current pageNum, and OnHttpTaskComplete appends
 * the returned rows to datas, which the adapter reads, then advances pageNum. Pulling from the top
 * resets pageNum to 1 and sets isReflesh, so the next non-empty result replaces the list instead
 * of extending it. Pulling from the bottom asks for the next page. The empty-state layout handles
 * the first-page outcomes: rows, no rows, or a failed request.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.HaveStudentsAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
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

//我的学生

public class MyStudentsAcitity extends RootActivity {
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	
	/**
	 * The page to request next. It starts at 1 and grows only after a non-empty page arrives, so
	 * pageNum == 1 in the callbacks means the first page is being shown or reloaded.
	 */
	private int pageNum = 1;
	private String userId = null;
	/**
	 * Backing list shared with mAdapter. It is changed in place and the adapter is notified; it is
	 * never replaced.
	 */
	private List<Map> datas = new ArrayList<Map>();
	private HaveStudentsAdapter mAdapter = null;
	/**
	 * Every loadDatas call sets this, and the first non-empty result after it clears it; while it
	 * is set, that result ends the refresh indicator.
	 */
	private boolean flag = true;
	private Thread mThread = new Thread();
	private boolean isReflesh = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.students));
		mAdapter = new HaveStudentsAdapter(this, datas);
		lvTeacherList.setAdapter(mAdapter);
		
		loadDatas();
		
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(MyStudentsAcitity.this));
				// Top pull: go back to page 1 and mark the next result as a replacement. Bottom
				// pull: keep pageNum and append.
				if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					isReflesh = true;
					pageNum = 1;
					loadDatas();
				} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					isReflesh = false;
					loadDatas();
				}else{
					lvTeacherList.onRefreshComplete();
				}
			}
		});

		// The empty-state retry reuses the current pageNum, which is still 1 if the first page
		// never loaded.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				loadDatas();
			}
		});
	}
	
	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "user.studylist");
		sp.put("memberId", userId);
		sp.put("pageSize", "20");
		// Example: after pages 1 and 2 returned rows, pageNum is 3, so a bottom pull asks for rows
		// 41 to 60.
		sp.put("pageNum", pageNum + "");
		doRequest(sp.getParams(), 0);
		flag = true;
	}
	
	@OnClick({ R.id.btnLeft })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> d = getLists(result);
		if (d != null && d.size() > 0) {
			// After a top pull, the old rows are dropped before the fresh page-1 rows are added.
			if (isReflesh) {
				datas.clear();
				mAdapter.notifyDataSetChanged();
			}
			datas.addAll(d);
			mAdapter.notifyDataSetChanged();
			
			if(flag){
				flag = false;
				lvTeacherList.onRefreshComplete();	
			}else{
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// pageNum still holds the page just loaded here, so the content view is swapped in
			// only when page 1 has rows.
			if (pageNum == 1) {
				emptyR.complete(lvTeacherList);
			}
			pageNum++;
		} else {
			// An empty later page leaves the loaded rows in place and pageNum unchanged, so the
			// next bottom pull asks for the same page again.
			if (pageNum == 1) {
				emptyR.noDatas(lvTeacherList,getResources().getString(R.string.no_datas));
			}
			lvTeacherList.onRefreshComplete();
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// A failure past page 1 keeps the rows already shown and only stops the indicator.
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		}
		lvTeacherList.onRefreshComplete();
	}

	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		}
		lvTeacherList.onRefreshComplete();
	}

}
