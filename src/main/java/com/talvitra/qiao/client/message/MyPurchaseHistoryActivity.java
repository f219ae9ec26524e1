/*
 * Shows the user's purchase history as a pull-to-refresh list, fetched 20 records per page through
 * "order.getUserOrderLog". initDatas attaches the adapter to dataLists, requests the first page
 * and registers the listeners. OnHttpTaskComplete appends each non-empty page and advances
 * pageNum, while a pull from the top resets to page 1 and replaces the list. A pageNum of 1
 * decides whether empty or failed results fill the EmptyRelativeLayout or only show a toast.
 */
package com.talvitra.qiao.client.message;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.PurchaseHistoryAdapter;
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

/**
 * 我的购买历史
 * 
 *
 */
public class MyPurchaseHistoryActivity extends RootActivity{
	@ViewInject(R.id.btnLeft)private Button btnLeft;
	@ViewInject(R.id.btnRight)private Button  btnRight;
	@ViewInject(R.id.tvMiddleTitle)private TextView tvMiddleTitle;
	@ViewInject(R.id.lvTeacherList)private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)private EmptyRelativeLayout emptyR;
	
	//分页数据
	private List<Map> dataLists = new ArrayList<Map>();
	/**
	 * Used only as a monitor in OnHttpTaskComplete when flag is false.
	 */
	private Thread mThread = new Thread();
	private boolean flag = true;
	/**
	 * Holds the next page to request and grows only after a non-empty page. After the first 20
	 * records it is 2, so a pull from the end asks for pageNo 2.
	 */
	private int pageNum = 1;
	private PurchaseHistoryAdapter mAdapter = null;
	private String userId;
	/**
	 * True for a pull from the start, which tells the completion handler to clear dataLists before
	 * adding the new page.
	 */
	private boolean isReflesh = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.purchase_history));
		btnRight.setVisibility(View.GONE);
		
		mAdapter = new PurchaseHistoryAdapter(MyPurchaseHistoryActivity.this, dataLists);
		lvTeacherList.setAdapter(mAdapter);
		
		userId = UserUtil.getUserId(MyPurchaseHistoryActivity.this);
		//获取数据
		getDataLists();
		//初始化监听器Listener
		initListeners();
	}
	
	/**
	 * 分页获取购买记录
	 */
	private void getDataLists(){
		SignParam sp = new SignParam();
		sp.put("method", "order.getUserOrderLog");
		sp.put("userid", userId);
		sp.put("pageNo", "" + pageNum);
		sp.put("pageSize", "20");
		
		doRequest(sp.getParams(), 0);
		
		flag = true;
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners(){
		//pullToFresh 
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(MyPurchaseHistoryActivity.this));
				if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 刷新
					isReflesh = true;
					// The refreshed page is the first one, and the old rows are dropped only if
					// that page comes back non-empty.
					pageNum = 1;
					getDataLists();
				} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 加载更多
					isReflesh = false;
					getDataLists();
				}else{
					lvTeacherList.onRefreshComplete();
				}
			}
		});
		
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				// Retries with the current pageNum, which is 1 whenever this class filled the
				// empty layout.
				getDataLists();
			}
		});
	}
	
	@OnClick({R.id.btnLeft})
	private void OnClick(View v){
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			List<Map> datas = getLists(result);
			if (datas != null && datas.size() > 0) {
				if(isReflesh){
					dataLists.clear();
					mAdapter.notifyDataSetChanged();
				}
				dataLists.addAll(datas);
				mAdapter.notifyDataSetChanged();

				if (flag) {
					flag = false;
					lvTeacherList.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}
				//添加页面数据显示
				if(pageNum == 1)
					emptyR.complete(lvTeacherList);
				pageNum++;
			} else {
				// An empty page leaves pageNum unchanged, so pulling again requests the same page.
				if(pageNum == 1)
					emptyR.noDatas(lvTeacherList, getString(R.string.no_datas));
				lvTeacherList.onRefreshComplete();
			}
			break;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		failure(msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		failure(msg);
	}
	
	/**
	 * Network and server failures both end the refresh animation. On the first page the error
	 * fills the empty layout, while later pages only show a toast, so rows already loaded stay
	 * visible.
	 */
	private void failure(String msg){
		lvTeacherList.onRefreshComplete();
		if(pageNum == 1)
			emptyR.failure(lvTeacherList, msg);
		else
			ToastUtil.show(this, msg);
	}
}
