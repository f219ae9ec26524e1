/*
 * Shows a paged grid of lessons, and the type argument chooses which request fills it. The choices
 * are the user's study list, the user's own lessons filtered by review status, or another member's
 * lessons by memberId. switchDatas sends the request for the current pageNum, and
 * OnHttpTaskComplete appends non-empty replies to the list shared with MainGridAdapter and
 * advances the page. For the study list, login and logout broadcasts clear the list and reload
 * from page 1. A stored study-new flag checked in onResume does the same.
 */
package com.talvitra.qiao.client.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MainGridAdapter;
import com.talvitra.qiao.client.cache.CacheUtil;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ExitLoginReceiver;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoFragment extends RootFragment {
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private int type = 0;
	// 是否是下拉刷新
	private boolean flag = true;
	/**
	 * Used here only as the monitor that OnHttpTaskComplete notifies when flag is false.
	 */
	private Thread mThread = new Thread();
	private int pageNum = 1;
	private MainGridAdapter mainGridAdapter = null;
	/**
	 * Created at declaration and handed to the adapter; myStudy may swap it for the cached list,
	 * and later replies then append to that list instead.
	 */
	private List<Map> datas = new ArrayList<Map>();
	private String memberId = null;
	private LoginReceiver mLoginReceiver = null;
	private ExitLoginReceiver mExitLoginReceiver = null;
	private String userId;

	/**
	 * Leaves memberId null, and only the TEACHER_HOME_RELEASED request sends memberId.
	 */
	public VideoFragment(int type) {
		this(type, null);
	}

	public VideoFragment(int type, String memberId) {
		// kept as arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("memberId", memberId);
		setArguments(args);
	}

	public VideoFragment() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.gridview_layout);
	}

	@Override
	public void initDatas() {
		type = getArguments().getInt("type");
		memberId = getArguments().getString("memberId");
		// Read here and again in reflesh; an empty id makes the study list fall back to cached
		// data instead of a request.
		userId = UserUtil.getUserId(getActivity());
		mainGridAdapter = new MainGridAdapter(getActivity(), datas, type);
		courseGv.setAdapter(mainGridAdapter);
		if (type == VideoConstanst.FORMINE) {
			mLoginReceiver = new LoginReceiver();
			SendBroadUtil.registerLogin(getActivity(), mLoginReceiver);
			mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive() {

				@Override
				public void onReceive() {
					reflesh();
				}
			});
			// Cleared before the first load so that onResume reloads only after something sets the
			// flag again.
			SharedPreUtil.setStutyNew(getActivity(), false);
			mExitLoginReceiver = new ExitLoginReceiver();
			SendBroadUtil.registerExitLogin(getActivity(), mExitLoginReceiver);
			mExitLoginReceiver
					.setOnReceive(new com.talvitra.qiao.client.utils.ExitLoginReceiver.OnExitReceive() {

						@Override
						public void onReceive() {
							reflesh();
						}
					});
		}

		switchDatas();

		courseGv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						UnitUtil.getLabel(getActivity()));
				// pageNum is not reset, so a pull appends the next page; each request branch of
				// switchDatas sets flag back to true once it has sent its request.
				flag = false;
				switchDatas();
			}
		});
		// 重新加载
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				switchDatas();
			}
		});
	}

	/**
	 * Runs after login or logout. It rereads userId because the signed-in user may have changed,
	 * then empties the grid and restarts at page 1.
	 */
	private void reflesh() {
		userId = UserUtil.getUserId(getActivity());
		datas.clear();
		mainGridAdapter.notifyDataSetChanged();
		pageNum = 1;
		switchDatas();
	}

	/**
	 * RELEASED, CHECKING and CHECK_NO_OK send the same les.mylist request, differing only in
	 * status, and they page with a pageNo key where the others use pageNum. Any other type sends
	 * nothing and leaves the grid as it is.
	 */
	private void switchDatas() {
		switch (type) {
		case VideoConstanst.FORMINE:
			myStudy();
			break;
		case VideoConstanst.RELEASED:
			// 我的上架
			SignParam mytypeParam = new SignParam();
			mytypeParam.put("method", "les.mylist");
			mytypeParam.put("userid", userId);
			mytypeParam.put("pageSize", "20");
			mytypeParam.put("pageNo", pageNum + "");
			mytypeParam.put("status", "published");
			doRequest(mytypeParam.getParams(), 0);
			flag = true;
			break;
		case VideoConstanst.CHECKING:
			// 等待审核页面
			SignParam waitTypeParam = new SignParam();
			waitTypeParam.put("method", "les.mylist");
			waitTypeParam.put("userid", userId);
			waitTypeParam.put("pageSize", "20");
			waitTypeParam.put("pageNo", pageNum + "");
			waitTypeParam.put("status", "review");
			doRequest(waitTypeParam.getParams(), 0);
			flag = true;
			break;
		case VideoConstanst.CHECK_NO_OK:
			// 未上架
			SignParam unTypeParam = new SignParam();
			unTypeParam.put("method", "les.mylist");
			unTypeParam.put("userid", userId);
			unTypeParam.put("pageSize", "20");
			unTypeParam.put("pageNo", pageNum + "");
			unTypeParam.put("status", "review_unpass");
			doRequest(unTypeParam.getParams(), 0);
			flag = true;
			break;
		case VideoConstanst.TEACHER_HOME_RELEASED:
			// 他的课程
			SignParam otherTypeParam = new SignParam();
			// Sends both the viewer's userid and the memberId given to the constructor.
			otherTypeParam.put("method", "les.query");
			otherTypeParam.put("userid", userId);
			otherTypeParam.put("memberId", memberId);
			otherTypeParam.put("pageSize", "20");
			otherTypeParam.put("pageNum", pageNum + "");
			doRequest(otherTypeParam.getParams(), 0);
			flag = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only for the study list and only when the stored flag is set; clearing the flag
		// keeps later resumes from reloading again.
		if (type == VideoConstanst.FORMINE && SharedPreUtil.getStutyNew(getActivity())) {
			datas.clear();
			mainGridAdapter.notifyDataSetChanged();
			pageNum = 1;
			SharedPreUtil.setStutyNew(getActivity(), false);
			myStudy();
		}
	}

	private void myStudy() {
		// With no user id no request is made. Without a network the failure goes through
		// OnHttpNetWork; otherwise the cached list is shown and the view marked complete.
		if (!TextUtils.isEmpty(userId)) {
			SignParam param = new SignParam();
			param.put("method", "les.studylist");
			param.put("id", userId);
			param.put("pageSize", "20");
			param.put("pageNum", pageNum + "");
			doRequest(param.getParams(), 0);
			flag = true;

		} else {
			if (!NetWorkUtil.checkNet(getActivity())) {
				OnHttpNetWork(getActivity().getResources().getString(
						R.string.check_network));
			} else {
				// Replaces the list reference, so the adapter must get the new list through
				// setData before it is notified.
				datas = CacheUtil.get();
				mainGridAdapter.setData(datas);
				mainGridAdapter.notifyDataSetChanged();
				courseGv.onRefreshComplete();
				emptyR.complete(courseGv);
			}
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> lists = getLists(result);
		if (null != lists && lists.size() > 0) {
			datas.addAll(lists);
			mainGridAdapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				courseGv.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			if (pageNum == 1) {
				emptyR.complete(courseGv);
			}
			pageNum++;
		} else {
			// An empty page past the first keeps pageNum, so after pages 1 and 2 it stays 3 until
			// page 3 returns rows.
			if (pageNum == 1) {
				emptyR.noDatas(courseGv,
						getResources().getString(R.string.no_datas));
			}
			courseGv.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Receivers are registered only for the study list, so only that type unregisters
			// them. An exception is printed and clears the login receiver reference.
			if (type == VideoConstanst.FORMINE) {
				getActivity().unregisterReceiver(mLoginReceiver);
				getActivity().unregisterReceiver(mExitLoginReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.mLoginReceiver = null;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Only a failure on page 1 replaces the grid with the error view; later failures just stop
		// the refresh indicator and keep the rows already shown.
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
}
