/*
 * Shows the user's withdrawal history as a paged pull-to-refresh list, with a header row holding
 * the stored total withdrawn amount. initDatas builds the header and adapter and then calls
 * loadingDatas, which sends an "account.querydraw" request for the current page. Results arrive in
 * OnHttpTaskComplete, which appends rows to the shared list, refreshes the adapter and advances
 * pageNum. Pull-to-refresh and the empty-state retry both call loadingDatas again. Only the first
 * page switches the empty-state view between content and error.
 */
package com.talvitra.qiao.client.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.InComeAdapter;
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

/**
 * 功能：提现记录activity
 * 
 */
public class WithDrawRecordActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;// 返回按钮
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;// 中间标题

	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	private InComeAdapter mAdapter = null;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;// 状态视图

	private String userId;// 用户id
	private TextView tvDamount;

	/**
	 * Only ever appended to, in OnHttpTaskComplete, so rows from every loaded page stay in order
	 * behind the header.
	 */
	private List<Map> withDrawRe = new ArrayList<Map>();// 数据源

	private Thread mThread = new Thread();
	/**
	 * Chooses what a successful response does: when true it ends the pull-to-refresh animation,
	 * otherwise it wakes whatever waits on mThread.
	 */
	private boolean flag = true;

	/**
	 * The 1-based page to request next; it goes up only after a page comes back with rows.
	 */
	private int pageNum = 1;// 当前分页

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);

	}

	@Override
	public void initDatas() {

		// 返回按钮
		btnLeft.setBackgroundResource(R.drawable.back);
		// 标题
		tvMiddleTitle.setText("提现记录");
		// 用户信息
		userId = UserUtil.getUserId(this);

		// 添加头部控件要在setAdapter之前
		View vTop = LayoutInflater.from(this).inflate(
				R.layout.withdraw_record_head, null);
		// 提现总额
		tvDamount = (TextView) vTop.findViewById(R.id.tvDamount);
		// 提现总金额
		tvDamount.setText(UserUtil.getDamount(this));
		// 列表view
		ListView mListView = lvTeacherList.getRefreshableView();
		// 添加头部view
		mListView.addHeaderView(vTop);

		// The adapter is given the same list that OnHttpTaskComplete fills, so
		// notifyDataSetChanged is enough to show new rows.
		mAdapter = new InComeAdapter(this, withDrawRe, 1);
		mListView.setAdapter(mAdapter);
		initListerens();
		loadingDatas();

	}

	/**
	 * 增加对控件监听
	 */
	private void initListerens() {

		// 刷新上拉下拉事件
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置更新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(WithDrawRecordActivity.this));
				// 刷新列表
				flag = false;
				loadingDatas();
			}
		});
		// 替换控件点击事件
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				// 再次请求数据
				loadingDatas();
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void loadingDatas() {
		SignParam sp = new SignParam();
		// 提现记录
		sp.put("method", "account.querydraw");
		sp.put("userid", userId);
		sp.put("pageNum", pageNum + "");
		// With 20 rows per page, page 3 covers rows 41 to 60 of the server's list.
		sp.put("pageSize", "20");

		doRequest(sp.getParams(), 0);
		// Set after doRequest, so a response handled after this point takes the onRefreshComplete
		// branch.
		flag = true;
	}

	/**
	 * 事件监听
	 */
	@OnClick({ R.id.btnLeft })
	public void onClick(View view) {
		switch (view.getId()) {
		// 图片点击返回事件
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 回调方法
	 */
	@Override
	public void OnHttpTaskComplete(String result, int type) {

		// A null or empty result is treated like an empty page.
		final List<Map> datas = getLists(result);

		if (datas != null && datas.size() > 0) {
			withDrawRe.addAll(datas);
			mAdapter.notifyDataSetChanged();

			if (flag) {
				flag = false;
				lvTeacherList.onRefreshComplete();

			} else {
				// Object.notify needs the caller to hold the monitor of mThread, or it throws
				// IllegalMonitorStateException.
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// Example: the first response holds 20 rows, so the content is shown, pageNum becomes
			// 2 and the next pull asks for page 2.
			if (pageNum == 1) {
				emptyR.complete(lvTeacherList);
			}
			pageNum++;
		} else {

			// An empty later page, such as page 2 when there are only 15 records, leaves the
			// loaded rows visible and only stops the refresh.
			if (pageNum == 1) {
				emptyR.failure(lvTeacherList, getResources().getString(R.string.no_datas));
			}
			lvTeacherList.onRefreshComplete();
		}

	}

	/**
	 * 网络不通提示
	 */
	@Override
	public void OnHttpNetWork(String msg) {
		// Only the first page replaces the list with the error message; later failures keep the
		// rows and stop the spinner.
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		}
		lvTeacherList.onRefreshComplete();
	}

	/**
	 * 请求失败提示
	 */
	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		}
		lvTeacherList.onRefreshComplete();
	}

}
