/*
 * Teacher list tab: a list header holds a sort radio group and a horizontal strip of star
 * teachers, above a pull-to-refresh list that shows either the newest or the hottest rows. Each
 * sort has its own row list and next-page counter, and the radio group only swaps which list the
 * adapter shows. Pulling from the start resets both counters, checks newest and sends all three
 * requests again; pulling from the end fetches the next page of the current sort.
 * OnHttpTaskComplete routes each reply by its request type into the matching list or the star
 * strip.
 */
package com.talvitra.qiao.client.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.TeacherAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.widget.StarTeacherScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts three requests: type 0 for the list in the current sort (type 3 when that sort is
 * hottest), type 1 for star teachers, and type 2 for the first hottest page. The list appears only
 * after all three have returned.
 */
public class TeacherListFragment extends RootFragment {

	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;

	private RadioGroup rgTeacher;

	private RadioButton rbNewest;

	private TeacherAdapter mAdapter;

	private StarTeacherScrollView mStarListView;

	private LinearLayout sortliner;

	private ViewGroup.LayoutParams params;

	/**
	 * Next page to ask for in each sort; it goes up only when a page comes back with rows, and the
	 * error handlers read both still at 1 as "nothing loaded yet".
	 */
	private int pageNum_Newest = 1;
	private int pageNum_hotest = 1;

	/**
	 * Chooses both the sort that getTeachers asks for and its request type, 0 or 3.
	 */
	private boolean isNewest = true;

	/**
	 * The adapter keeps one of these two lists by reference, so adding rows and calling
	 * notifyDataSetChanged is enough to show them.
	 */
	private List<Map> newestDatas = new ArrayList<Map>();
	private List<Map> hotestdatas = new ArrayList<Map>();

	private Thread mThread = new Thread();
	/**
	 * Set by each getTeachers call; the first reply with rows clears it and ends the refresh
	 * spinner.
	 */
	private boolean flag = true;

	private String userid = null;
	
	// set when the corresponding initial request (types 0 or 3, 1, 2) has returned
	private boolean teachersReturned = false;
	private boolean starsReturned = false;
	private boolean hottestReturned = false;

	/**
	 * Set by a pull from the start and cleared by a pull from the end; while set, replies drop old
	 * rows and star views before adding new ones.
	 */
	protected boolean isReflesh = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_layout);
	}

	@Override
	public void initDatas() {

		userid = UserUtil.getUserId(getActivity());

		tvMiddleTitle.setText(R.string.teacher);
		btnRight.setBackgroundResource(R.drawable.search);
		btnRight.setText("搜索");
		btnLeft.setVisibility(View.GONE);

		// Added as a list header below, so the sort tabs and star strip scroll with the rows.
		View vTop = getInflater().inflate(R.layout.teacher_list_head, null);
		rgTeacher = (RadioGroup) vTop.findViewById(R.id.rgTeacher);
		rbNewest = (RadioButton) vTop.findViewById(R.id.rbNewest);
		mStarListView = (StarTeacherScrollView) vTop.findViewById(R.id.mListView);
		sortliner = (LinearLayout) vTop.findViewById(R.id.sortliner);
		// One layout object shared by every star item added to the strip.
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sortliner.removeAllViews();

		ListView mListView = lvTeacherList.getRefreshableView();
		mListView.addHeaderView(vTop);
		// Starts on newestDatas to match isNewest being true.
		mAdapter = new TeacherAdapter(getActivity(), newestDatas);
		mListView.setAdapter(mAdapter);

		starTeachers();
		getTeachers();
		getHotest();
		listeners();

	}

	private void starTeachers() {
		SignParam sp = new SignParam();
		sp.put("method", "user.recommdteacher");
		doRequest(sp.getParams(), 1);
	}

	private void getTeachers() {
		SignParam sp = new SignParam();
		sp.put("method", "user.seachteacher");
		sp.put("userid", userid);
		if (isNewest) {
			sp.put("orderType", "publishTime");
			sp.put("pageNum", pageNum_Newest + "");
		} else {
			sp.put("orderType", "studentNum");
			sp.put("pageNum", pageNum_hotest + "");
		}
		// Both sorts and getHotest use pages of 20.
		sp.put("pageSize", "20");
		// Example: on the hottest tab with pageNum_hotest at 2, this asks for orderType
		// studentNum, page 2, as type 3.
		doRequest(sp.getParams(), isNewest ? 0 : 3);
		flag = true;
	}

	private void getHotest() {
		SignParam sp = new SignParam();
		sp.put("method", "user.seachteacher");
		sp.put("userid", userid);
		sp.put("orderType", "studentNum");
		sp.put("pageNum", pageNum_hotest + "");
		sp.put("pageSize", "20");
		// Type 2 fills the hottest list's first page up front, so switching to that tab shows rows
		// without a request of its own.
		doRequest(sp.getParams(), 2);
	}

	@OnClick({ R.id.btnRight })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			new SearchDialogUtil(getActivity());
			break;
		}
	}

	private void listeners() {
		rgTeacher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs sends no request; the next pull from the end fetches the next
				// page of the sort now shown.
				switch (checkedId) {
				case R.id.rbNewest:
					isNewest = true;
					mAdapter.setData(newestDatas);
					break;
				case R.id.rbHotest:
					isNewest = false;
					mAdapter.setData(hotestdatas);
					break;
				}
			}
		});
		lvTeacherList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = UnitUtil.getLabel(getActivity());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Checking rbNewest fires the listener above when the tab changes, so isNewest is
				// true and the adapter is on the newest list before getTeachers sends page 1 as
				// type 0.
				if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					isReflesh = true;
					pageNum_hotest = 1;
					pageNum_Newest = 1;
					rbNewest.setChecked(true);
					starTeachers();
					getTeachers();
					getHotest();
				} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					isReflesh = false;
					getTeachers();
				} else {
					// Any other mode ends the spinner without loading.
					lvTeacherList.onRefreshComplete();
				}
			}
		});
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				// Retry sends all three requests without touching the page counters or isReflesh.
				starTeachers();
				getTeachers();
				getHotest();
			}
		});
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
		case 3:
			teachersReturned = true;
			List<Map> datas = getLists(result);
			if (datas != null && datas.size() > 0) {
				// The page goes to the sort it was asked for, even if the tab changed since.
				if (type == 0) {
					// On a refresh the old rows are dropped first, so page 1 replaces the list
					// instead of being appended to it.
					if (isReflesh) {
						newestDatas.clear();
						mAdapter.notifyDataSetChanged();
					}
					newestDatas.addAll(datas);
					pageNum_Newest++;
				} else {
					if (isReflesh) {
						hotestdatas.clear();
						mAdapter.notifyDataSetChanged();
					}
					hotestdatas.addAll(datas);
					pageNum_hotest++;
				}
				mAdapter.notifyDataSetChanged();
				if (flag) {
					flag = false;
					lvTeacherList.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}
			}else{
				// An empty page leaves the counter as it is, so the next pull from the end asks
				// for the same page.
				lvTeacherList.onRefreshComplete();
			}
			break;
		case 1:
			starsReturned = true;
			List<Map> stars = ResultUitl.getStarTeacher(result);
			if(stars!=null && stars.size()>0){
				// Clearing first keeps a refresh from adding a second copy of each star to the
				// strip.
				if(isReflesh){
					sortliner.removeAllViews();
				}
				initStarTearchers(stars);
			}
			break;
		case 2:
			hottestReturned = true;
			List<Map> hotDatas = getLists(result);
			// Example: on first load this adds 20 rows and moves pageNum_hotest to 2, so a later
			// pull from the end on the hottest tab asks for page 2.
			if (hotDatas != null && hotDatas.size() > 0) {
				if (isReflesh) {
					hotestdatas.clear();
					mAdapter.notifyDataSetChanged();
				}
				hotestdatas.addAll(hotDatas);
				pageNum_hotest++;
			}
			break;
		}
		// The content view is shown only once all three replies are in; the flags are then cleared
		// so the next round waits for three replies again.
		if(teachersReturned && starsReturned && hottestReturned){
			if(isReflesh){
				// After a refresh the star strip scrolls back to its start.
				mStarListView.fullScroll(View.FOCUS_LEFT);
			}
			emptyR.complete(lvTeacherList);
			teachersReturned = false;
			starsReturned = false;
			hottestReturned = false;
		}
	}

	/**
	 * Adds one avatar and nickname per star; tapping the avatar opens TeacherHomeActivity with
	 * that star's map, which picks its id by that activity's key order.
	 */
	private void initStarTearchers(List<Map> datas) {
		if (datas != null && datas.size() > 0) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				View v = getInflater().inflate(R.layout.item_coverflow, null);
				ImageView ivCoverFlow = (ImageView) v.findViewById(R.id.ivCoverFlow);
				TextView tvName = (TextView) v.findViewById(R.id.tvName);

				Map item = datas.get(i);

				BitmapUtil.getIntance(getActivity()).display(ivCoverFlow, item.get("headimage") + "");
				tvName.setText(item.get("nickname") + "");

				ivCoverFlow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.jump(getActivity(), TeacherHomeActivity.class, item);
					}

				});

				// Inserting at index i keeps the stars in the order the server sent them.
				sortliner.addView(v, i, params);
			}
		}

	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Errors change the view only while both sorts are still on page 1. After that the loaded
		// list stays as it is and a toast tells of the error.
		lvTeacherList.onRefreshComplete();
		if(pageNum_hotest==1 && pageNum_Newest==1){
			emptyR.failure(lvTeacherList, msg);
		}else{
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		// Same handling as OnHttpNetWork: the spinner stops, then the failure view or a toast
		// depending on whether either sort has loaded a page.
		lvTeacherList.onRefreshComplete();
		if(pageNum_hotest==1 && pageNum_Newest==1){
			emptyR.failure(lvTeacherList, msg);
		}else{
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}

}
