/*
 * Lists items in a pull-to-refresh grid, fetched page by page for the current user through
 * les.mylist, with 20 published items per page. Pulling from the top goes back to page 1 and marks
 * the next result to replace the list. Pulling from the bottom fetches the next page and adds it
 * to the end. OnHttpTaskComplete merges each page into the shared datas list the adapter displays,
 * moves pageNum on only after a non-empty page, and ends the pull indicator. Results for page 1
 * also switch emptyR between the content, no-data and failure views.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MySomePraiseAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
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

/**
 * 给我点过赞的人
 */
public class MySomePraiseActivity extends RootActivity {
	//返回按钮
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	//gridView
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	//加载内容
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	//标题 
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	//用户id
	private String userId = null;
	//加载页数
	private int pageNum = 1;
	//内容集合
	private List<Map> datas = new ArrayList<Map>();
	//自定义adapter
	private MySomePraiseAdapter mAdapter = null;
	/**
	 * Set to true by each loadDatas. A result that arrives while it is true ends the pull
	 * indicator and clears it; a result that arrives while it is false only notifies mThread.
	 */
	private boolean flag = true;
	private Thread mThread = new Thread();
	/**
	 * True after a pull from the top, so the next non-empty result clears the old items first.
	 * Only a pull from the bottom resets it.
	 */
	private boolean isReflesh = false;

	/**
	 * 加载布局
	 */
	@Override
	public void setView() {
		setContentView(R.layout.gridview2_title_layout);

	}

	/**
	 * 初始数据
	 */
	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(
				R.string.to_some_praise));
		//赋适配器
		mAdapter = new MySomePraiseAdapter(this, datas);
		//gridView赋适配器
		courseGv.setAdapter(mAdapter);
		//加载内容
		loadDatas();
		//刷新和更多
		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						UnitUtil
								.getLabel(MySomePraiseActivity.this));
				if (courseGv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					isReflesh = true;
					// Page 1 is requested again, and the old items stay on screen until a
					// non-empty result arrives.
					pageNum = 1;
					loadDatas();

				} else if (courseGv.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// pageNum already points past the last loaded page. For example, after pages 1
					// and 2 load it is 3, so this asks for pageNo 3.
					isReflesh = false;
					loadDatas();
				} else {
					// Any other mode just stops the indicator.
					courseGv.onRefreshComplete();
				}

			}
		});
		// The failure view's retry button calls this listener, so it must be set.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				loadDatas();
			}
		});

	}
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		SignParam mSignParam = new SignParam();
		mSignParam.put("method", "les.mylist");
		mSignParam.put("userid", userId);
		mSignParam.put("pageSize", "20");
		mSignParam.put("pageNo", pageNum + "");
		mSignParam.put("status", "published");
		// This variant reports failures to OnHttpNetWork and OnHttpFailure, which end the pull.
		doRequest(mSignParam.getParams(), 0);
		flag = true;
	}

	/**
	 * 点击事件，返回按钮
	 */
	@OnClick({ R.id.btnLeft })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}

	}

	/**
	 * 请求成功
	 */
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> d = getLists(result);
		if (d != null && d.size() > 0) {
			//下拉刷新时清空旧数据
			if (isReflesh) {
				datas.clear();
				mAdapter.notifyDataSetChanged();
			}
			// New items are added to the end of the list the adapter holds.
			datas.addAll(d);
			mAdapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				courseGv.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			//第一页加载内容
			if (pageNum == 1) {
				emptyR.complete(courseGv);
			}
			// The page advances only after a non-empty result, so a failed or empty request
			// repeats the same page next time.
			pageNum++;
		} else {
			//第一页无内容
			if (pageNum == 1) {
				// An empty later page keeps the loaded items and only stops the indicator.
				emptyR.noDatas(courseGv,
						getResources().getString(R.string.no_datas));
			}
			courseGv.onRefreshComplete();
		}

	}

	/**
	 * 网络异常
	 */
	@Override
	public void OnHttpNetWork(String msg) {
		// Only a failure on page 1 replaces the grid with the failure view; later pages keep what
		// is already shown.
		if (pageNum == 1) {
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

	/**
	 * 连接失败
	 */
	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(courseGv, msg);
		}
		courseGv.onRefreshComplete();
	}

}
