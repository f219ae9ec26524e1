/*
 * Shows a paged list of comments for one member, fetched through the user.commentlist method
 * twenty rows at a time and appended to datasList, which the adapter renders. initDatas reads
 * memberId and the signed-in user id, binds the adapter and sends the first request. Pulling the
 * list or tapping the empty view's retry sends the request for the current page again. pageNum
 * advances only when a page returns rows, and the three Http callbacks choose between the list,
 * the empty view and a toast by whether the first page has loaded yet.
 */
package com.talvitra.qiao.client.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.CourseCommentsAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout.RefleshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseCommentsFragment extends RootFragment {

	@ViewInject(value = R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(value = R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private CourseCommentsAdapter adapter = null;
	/**
	 * Holds every page loaded so far and is never cleared, so each response is appended after the
	 * earlier ones.
	 */
	private List<Map> datasList = new ArrayList<Map>();
	/**
	 * Next page to request; it starts at 1 and is raised only by a non-empty response, so after
	 * pages 1 and 2 arrive the next request asks for pageNo 3.
	 */
	private int pageNum = 1;
	private String userId = null;
	private Thread mThread = new Thread();
	private boolean flag = true;
	private String memberId = null;

	/** memberId is kept in the arguments, so a fragment the system recreates gets it back. */
	@SuppressLint("ValidFragment")
	public CourseCommentsFragment(String memberId) {
		Bundle args = new Bundle();
		args.putString("memberId", memberId);
		setArguments(args);
	}

	public CourseCommentsFragment() {
	}

	@Override
	public void setView() {
		this.setContentView(R.layout.listview_layout);
	}

	@Override
	public void initDatas() {
		// Needs arguments carrying memberId, as the one-argument constructor sets; the no-argument
		// constructor sets none.
		memberId = getArguments().getString("memberId");
		userId = UserUtil.getUserId(getActivity());
		adapter = new CourseCommentsAdapter(getActivity(), datasList);
		lvTeacherList.setAdapter(adapter);
		loadDatas();

		lvTeacherList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										UnitUtil.getLabel(getActivity()));
						flag = false;
						// pageNum is not reset here, so a pull fetches the next page and appends
						// it rather than reloading page 1.
						loadDatas();
					}

				});

		emptyR.setRefleshListener(new RefleshListener() {

			@Override
			public void onClick() {
				loadDatas();
			}
		});

	}

	/**
	 * 加载更多数据
	 */
	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "user.commentlist");
		sp.put("userid", userId);
		sp.put("btype", "1");
		sp.put("type", "1");
		sp.put("memberId", memberId);
		sp.put("pageNo", pageNum + "");
		sp.put("pageSize", "20");

		doRequest(sp.getParams(), 0);
		// flag is set back to true once the request has been handed to doRequest, so a non-empty
		// response ends the pull-to-refresh indicator.
		flag = true;
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> datas = getLists(result);
		if (datas != null && datas.size() > 0) {
			datasList.addAll(datas);
			adapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				lvTeacherList.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// Only the first page switches the empty view over to the list; later pages land in a
			// list that is already showing.
			if (pageNum == 1) {
				emptyR.complete(lvTeacherList);
			}
			pageNum++;
		} else {
			// An empty first page shows the no-data text. An empty later page only stops the
			// refresh and leaves pageNum unchanged, so the next pull asks for the same page again.
			if (pageNum == 1) {
				emptyR.noDatas(lvTeacherList,
						emptyR.getResources().getString(R.string.no_datas));
			}
			lvTeacherList.onRefreshComplete();
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Errors after the first page only show a toast.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}
}
