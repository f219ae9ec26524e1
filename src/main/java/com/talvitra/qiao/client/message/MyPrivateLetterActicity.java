/*
 * Lists private-letter conversations page by page, deletes a row on request and opens ChatActivity
 * with a row's map when its content is tapped. Requests are told apart by the type given to
 * doRequest: 0 for the list, 1 for marking letters read with mtype "10", 2 for a delete;
 * OnHttpTaskComplete switches on it and ignores type 1 replies. Paging follows the same pageNum,
 * isReflesh and flag rules as the notice list: a pull-down restarts at page 1 and replaces the
 * rows, a pull-up fetches the next page.
 */
package com.talvitra.qiao.client.message;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.PrivateLetterAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.IntentUtil;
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

/** 私信 */
public class MyPrivateLetterActicity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private List<Map> dataLists = new ArrayList<Map>();
	private Thread mThread = new Thread();
	private boolean flag = true;
	private String userId;

	private int pageNum = 1;

	private PrivateLetterAdapter mAdapter = null;

	/**
	 * Row of the delete in flight, kept from the adapter callback until the type 2 reply, -1
	 * otherwise; a single field, so it holds the row of the most recent delete sent.
	 */
	private int deletePos = -1;

	private boolean isReflesh = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.private_letter));

		mAdapter = new PrivateLetterAdapter(this, dataLists);
		lvTeacherList.setAdapter(mAdapter);
		getDatas();
		setListeners();
	}

	private void getDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "message.getuser");
		sp.put("userid", userId);
		sp.put("pageNo", pageNum + "");
		sp.put("pageSize", "20");
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	private void updateMessage() {
		SignParam sp = new SignParam();
		sp.put("method", "message.update");
		sp.put("userid", userId);
		// mtype "10" matches the key MyMessageActicity reads for the private-letter badge.
		sp.put("mtype", "10");
		doRequest(sp.getParams(), 1);
	}

	private void deleteMessage(String fuserid) {
		SignParam sp = new SignParam();
		sp.put("method", "message.delfromu");
		sp.put("userid", userId);
		sp.put("fuserid", fuserid);
		// Sent with type 2 so its reply reaches the delete branch of OnHttpTaskComplete.
		doRequest(sp.getParams(), null, 2, true);
	}
	
	private void setListeners() {
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(UnitUtil.getLabel(MyPrivateLetterActicity.this));
				if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					isReflesh = true;
					pageNum = 1;
					getDatas();
				} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					isReflesh = false;
					getDatas();
				} else {
					lvTeacherList.onRefreshComplete();
				}
			}
		});
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				getDatas();
			}
		});
		mAdapter.setDeleteListener(new PrivateLetterAdapter.DeleteListener() {

			@Override
			public void delete(int position, Map data) {
				// The position is stored before the request so the reply knows which row to
				// remove; the server gets the row's "id" value as fuserid.
				deletePos = position;
				String fuserid = data.get("id")+"";
				deleteMessage(fuserid);
			}
		});
		
		mAdapter.setContentListener(new PrivateLetterAdapter.ContentListener() {
			
			@Override
			public void content(int position, Map data) {
				// The whole row map is handed on to ChatActivity.
				IntentUtil.jump(MyPrivateLetterActicity.this, ChatActivity.class, data);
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
		// Only a failure on the first page replaces the list with the error view; a later page
		// says so in a toast.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		// Failed delete requests arrive here too; once a page has loaded pageNum is above 1, so
		// they show as a toast and the list stays.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			// Example: with pages 1 and 2 loaded pageNum is 3; a pull-down resets it to 1, and
			// this branch clears the rows, adds page 1 and leaves pageNum at 2.
			List<Map> datas = getLists(result);
			if (datas != null && datas.size() > 0) {
				if (isReflesh) {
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
				// A non-empty first page swaps out the empty view and marks letters read on the
				// server.
				if (pageNum == 1) {
					emptyR.complete(lvTeacherList);
					updateMessage();
				}
				pageNum++;
			} else {
				if (pageNum == 1) {
					emptyR.noDatas(lvTeacherList, getResources().getString(R.string.no_datas));
				}
				lvTeacherList.onRefreshComplete();
			}
			break;

		case 2:
			// On success the stored row is removed and the marker reset; a failed delete keeps the
			// row, shows a toast and leaves deletePos until the next delete overwrites it.
			if (isSuccess(result)) {
				mAdapter.deleteItem(deletePos);
				deletePos = -1;
				mAdapter.setOpenPosition(-1);
			}else {
				ToastUtil.show(this, "删除失败");
			}
			break;
		default:
			break;
		}
		
	}
}
