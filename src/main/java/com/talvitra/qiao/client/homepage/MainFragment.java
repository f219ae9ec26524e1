/*
 * Builds the home screen: a pull-to-refresh list whose header holds an ad gallery, a
 * course-category grid, a hot-topic grid and a hot-key grid. loadDatas sends five signed requests
 * tagged 0 to 4, and OnHttpTaskComplete routes each reply by its tag into the matching adapter.
 * Pull-to-refresh and the retry button both reload all five. One done flag per tag tracks replies,
 * and the empty view is cleared once all five have arrived. The full hot-key list is also stored
 * in HotKeyUtil, where HotKeyActivity reads it.
 */
package com.talvitra.qiao.client.homepage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.HotKeyAdapter;
import com.talvitra.qiao.client.adapter.HotSubjectAdapter;
import com.talvitra.qiao.client.adapter.MainCourseAdapter;
import com.talvitra.qiao.client.adapter.MainListAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.teacher.TeacherHomeActivity;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.HotKeyUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.widget.MyAdGallery;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends RootFragment {
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.mainLv)
	private PullToRefreshListView mainLv;

	private MyAdGallery imagesGa = null;
	private LinearLayout pointLinear = null;
	private ListView mListView = null;
	private CustomGridView mainCourseGV = null, cgHotSubject = null,
			cgHotKey = null;
	/**
	 * This holds the last non-empty banner list, and gallery clicks index into it by position.
	 */
	private List<Map> ad = null;
	/**
	 * Set after the gallery is first started. onResume checks it so the timer is not started
	 * before any banners exist.
	 */
	private boolean adOk = false;

	private Thread mThread = new Thread();
	private boolean flag = true;
	private MainListAdapter mAdapter = null;
	private MainCourseAdapter mCourseAdapter = null;
	private HotSubjectAdapter mSubjectAdapter = null;
	private HotKeyAdapter mKeyAdapter = null;

	private List<Map> listDatas = new ArrayList<Map>();
	private List<Map> courseLists = new ArrayList<Map>();
	private List<Map> hotSubjectLists = new ArrayList<Map>();
	private List<Map> hotKeyLists = new ArrayList<Map>();

	/**
	 * There is one flag per request tag, and each is set when its reply arrives, even if that
	 * reply is empty.
	 */
	private boolean adDone = false, mainDone = false, courseTypeDone = false, topicDone = false,
			hotKeyDone = false;
	private String userId = null;
	/**
	 * The number of hot keys shown before the trailing "more" item, at most 5.
	 */
	private int hotKeyNum = 5;

	@Override
	public void setView() {
		setContentView(R.layout.fragment_main);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(getActivity());
		// The header is inflated without a parent because it goes into the list through
		// addHeaderView, not a layout.
		View vTop = getInflater().inflate(R.layout.main_list_head, null);
		imagesGa = (MyAdGallery) vTop.findViewById(R.id.image_wall_gallery);
		pointLinear = (LinearLayout) vTop
				.findViewById(R.id.gallery_point_linear);
		mainCourseGV = (CustomGridView) vTop.findViewById(R.id.mainCourseGV);
		cgHotSubject = (CustomGridView) vTop.findViewById(R.id.cgHotSubject);
		cgHotKey = (CustomGridView) vTop.findViewById(R.id.cgHotKey);

		btnRight.setBackgroundResource(R.drawable.search);
		// The left button is given fixed margins of 15 on three sides around the logo drawable.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutParams.leftMargin = 15;
		layoutParams.topMargin = 15;
		layoutParams.bottomMargin = 15;
		btnLeft.setLayoutParams(layoutParams);
		btnLeft.setBackgroundResource(R.drawable.main_top_logo);

		// 返回真正的list，用于添加head
		mListView = mainLv.getRefreshableView();
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(vTop);

		mAdapter = new MainListAdapter(getActivity(), listDatas);
		mListView.setAdapter(mAdapter);
		mCourseAdapter = new MainCourseAdapter(getActivity(), courseLists);
		mainCourseGV.setAdapter(mCourseAdapter);

		// 热门专题
		cgHotSubject.setVerticalSpacing(10);
		mSubjectAdapter = new HotSubjectAdapter(getActivity(), hotSubjectLists);
		cgHotSubject.setAdapter(mSubjectAdapter);

		mKeyAdapter = new HotKeyAdapter(getActivity(), hotKeyLists);
		cgHotKey.setAdapter(mKeyAdapter);

		loadDatas();
		initListeners();
	}

	private void initListeners() {
		// Only pull-down refresh is enabled, so there is no pull-up paging on this list.
		mainLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mainLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDatas();
			}
		});

		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {
				loadDatas();
			}
		});

		imagesGa.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {

			@Override
			public void onItemClick(int curIndex) {
				// ctype 1 opens WXPayEntryActivity with the "lid" string, and ctype 2 passes the
				// whole banner map to TeacherHomeActivity. Any other value does nothing.
				Map item = ad.get(curIndex);
				int type = UnitUtil.toInt("" + item.get("ctype"));
				switch (type) {
				case 1:
					String id = "" + item.get("lid");
					IntentUtil.jump(getActivity(),
							WXPayEntryActivity.class,
							id);
					break;
				case 2:
					IntentUtil.jump(getActivity(),
							TeacherHomeActivity.class, item);
					break;
				}
			}
		});

	}

	/**
	 * The requests go out back to back, and replies are matched by tag, so the order they return
	 * in does not matter.
	 */
	private void loadDatas() {
		loadAd();
		loadMain();
		getCourseType();
		getSearchkeys();
		getTopiclist();
	}

	private void loadAd() {
		SignParam sp = new SignParam();
		sp.put("method", "datas.ad");
		doRequest(sp.getParams(), 0);
	}

	private void loadMain() {
		SignParam sp = new SignParam();
		sp.put("method", "les.homerecommd");
		doRequest(sp.getParams(), 1);
		flag = true;
	}

	private void getCourseType() {

		SignParam sp = new SignParam();
		sp.put("method", "les.cate");
		doRequest(sp.getParams(), 2);
	}

	// 获取热门专题
	private void getTopiclist() {

		SignParam sp = new SignParam();
		sp.put("method", "topic.list");
		doRequest(sp.getParams(), 3);
	}

	// 获取热门标签，优选固定5个，和最后一个更多的ITEM
	private void getSearchkeys() {

		SignParam sp = new SignParam();
		sp.put("method", "datas.searchkeys");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 4);
	}

	/**
	 * The gallery is cleared before it is started so a reload does not add the banners a second
	 * time. It starts from the ad field, which case 0 assigns first.
	 */
	private void initAD(List<Map> banners) {
		imagesGa.clear();
		imagesGa.start(getActivity(), ad, pointLinear, 0);
		adOk = true;
	}

	@OnClick({ R.id.btnLeft, R.id.btnRight })
	public void onClick(View view) {
		// btnLeft is bound here but has no case, so tapping the logo does nothing.
		switch (view.getId()) {
		case R.id.btnRight:
			new SearchDialogUtil(getActivity());
			break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			adDone = true;
			// An empty answer keeps the banners shown and the list their clicks index.
			List<Map> banners = ResultUitl.getBanners(result);
			if (banners != null && banners.size() > 0) {
				ad = banners;
				initAD(ad);
			}
			break;
		case 1:
			mainDone = true;
			List<Map> datas = ResultUitl.getMain(result);
			if (datas != null && datas.size() > 0) {
				mAdapter.updateData(datas);
				if (flag) {
					flag = false;
					mainLv.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}
			} else {
				mainLv.onRefreshComplete();
			}
			break;
		case 2:
			courseTypeDone = true;
			// Categories are parsed with the same getBanners helper, then passed through
			// CourseUtil.getMainCourse before they reach the adapter.
			List<Map> courses = ResultUitl.getBanners(result);
			if (courses != null && courses.size() > 0) {
				mCourseAdapter.updateData(CourseUtil.getMainCourse(courses));
			}
			break;
		case 3:
			topicDone = true;
			List<Map> subject = ResultUitl.getBanners(result);
			if (subject != null && subject.size() > 0) {
				mSubjectAdapter.updateData(subject);
			}
			break;
		case 4:
			hotKeyDone = true;
			List<Map> hotKeys = ResultUitl.getBanners(result);
			if (hotKeys != null && hotKeys.size() > 0) {
				List<Map> hotKeysNews = new ArrayList<Map>();
				// For example, 3 keys give hotKeyNum 3 and a list of 4 items, the last being the
				// "more" entry of type 1. With 8 keys, only the first 5 are shown, plus that
				// entry.
				int hotSize = hotKeys.size();
				if (hotSize < 5) {
					hotKeyNum = hotSize;
				} else {
					hotKeyNum = 5;
				}
				HotKeyUtil.setData(hotKeys);
				for (int i = 0; i < hotKeyNum; i++) {
					Map hot = hotKeys.get(i);
					// Type "0" marks a real key and type "1" marks the "more" entry, for the
					// adapter to tell them apart.
					hot.put("type", "0");
					hotKeysNews.add(hot);
				}
				Map key = new HashMap();
				key.put("name", "更多...");
				key.put("type", "1");
				hotKeysNews.add(key);
				mKeyAdapter.updateData(hotKeysNews);
			}
			break;
		}

		// The flags are cleared once all five are in, so the next reload again waits for every
		// reply before calling complete.
		if (adDone && mainDone && courseTypeDone && topicDone && hotKeyDone) {
			emptyR.complete(mainLv);
			adDone = false;
			mainDone = false;
			courseTypeDone = false;
			topicDone = false;
			hotKeyDone = false;
		}

	}

	@Override
	public void OnHttpNetWork(String msg) {
		// A failure on any of the five requests covers the whole list with the failure view, and
		// its retry reloads all five.
		emptyR.failure(mainLv, msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		emptyR.failure(mainLv, msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adOk) {
			imagesGa.startTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer is stopped on every pause, but onResume restarts it only after the banners
		// have been started.
		imagesGa.stopTimer();
	}

}
