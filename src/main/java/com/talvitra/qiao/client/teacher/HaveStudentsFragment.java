/*
 * Lists people in one of two modes chosen by the type argument. Mode 0 pages through a member's
 * students via user.studylist. Mode 1 shows a header with a lesson and its teacher above a paged
 * list of that lesson's classmates via les.clasmatelist. Both modes share one adapter, one datas
 * list and one pageNum, so the mode decides only which request is sent and how failures are shown.
 * Rows from each non-empty response are appended and pageNum advances. In mode 1 an update
 * broadcast resets paging and reloads from page 1, and onDestroy unregisters that receiver.
 */
package com.talvitra.qiao.client.teacher;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.HaveStudentsAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UpdatePersonReceiver;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout.RefleshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class HaveStudentsFragment extends RootFragment {

	@ViewInject(value = R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(value = R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	private HaveStudentsAdapter mAdapter;
	/**
	 * 0 for a member's students and 1 for a lesson's classmates; any other value sets no adapter
	 * and sends no request.
	 */
	private int stuType = 0;
	private int pageNum = 1;
	private List<Map> datas = new ArrayList<Map>();
	private boolean flag = true;
	private Thread mThread = new Thread();
	private String userId = null;
	private Map lesson = null;
	private Map teacher = null;
	private String result = null;
	private UpdatePersonReceiver mPublicReceiver = null;

	/**
	 * result is both sent as memberId in mode 0 and parsed for lesson and teacher in initDatas.
	 * Both are kept in the arguments, so a fragment the system recreates gets them back there.
	 */
	@SuppressLint("ValidFragment")
	public HaveStudentsFragment(int type, String result) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("result", result);
		setArguments(args);
	}

	public HaveStudentsFragment() {
	}

	@Override
	public void setView() {
		this.setContentView(R.layout.listview_layout);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initDatas() {
		stuType = getArguments().getInt("type");
		result = getArguments().getString("result");
		// Both maps are parsed in every mode, but only mode 1 reads them.
		lesson = ResultUitl.getLesson(result);
		teacher = ResultUitl.getTearcher(result);
		userId = UserUtil.getUserId(getActivity());
		mAdapter = new HaveStudentsAdapter(getActivity(), datas);

		switch (stuType) {
		case 0:
			lvTeacherList.setAdapter(mAdapter);
			loadStudents();
			break;
		case 1:
			View v = getInflater().inflate(R.layout.play_detail_head, null);
			TextView tvVideoName = (TextView) v.findViewById(R.id.tvVideoName);
			TextView tvVideoTime = (TextView) v.findViewById(R.id.tvVideoTime);
			TextView tvCourseIntroduction = (TextView) v
					.findViewById(R.id.tvCourseIntroduction);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvPlayNum = (TextView) v.findViewById(R.id.tvPlayNum);
			TextView tvGroup = (TextView) v.findViewById(R.id.tvGroup);
			CircularImageView ivVideoPic = (CircularImageView) v
					.findViewById(R.id.ivVideoPic);
			LinearLayout llTeacher = (LinearLayout) v
					.findViewById(R.id.llTeacher);

			// Header fields are filled only when parsing produced a map; otherwise they stay as
			// inflated.
			if (lesson != null) {
				tvVideoName.setText(lesson.get("name") + "");
				tvVideoTime.setText(VerifyUtil.getTime(lesson.get("duration")
						+ ""));
				tvCourseIntroduction.setText(lesson.get("description") + "");
			}
			if (teacher != null) {
				BitmapUtil.getIntance(getActivity()).display(ivVideoPic,
						teacher.get("headimage") + "");
				tvName.setText(teacher.get("nickname") + "");
				tvPlayNum.setText(teacher.get("lessonnum") + "");
				tvGroup.setText(teacher.get("studentnum") + "");
			}
			ListView headLV = lvTeacherList.getRefreshableView();
			// The header is added before setAdapter, as older Android ListView versions require,
			// so it sits above the classmate rows inside the pull-to-refresh list.
			headLV.addHeaderView(v);
			headLV.setAdapter(mAdapter);

			loadClassmates();

			llTeacher.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the lesson's comment count into the teacher map before passing it on,
					// so the teacher page receives it; this needs both lesson and teacher to be
					// non-null.
					teacher.put("commentnum", lesson.get("commentnum") + "");
					IntentUtil.jump(getActivity(), TeacherHomeActivity.class,
							teacher);
				}
			});

			/*** 刷新我的课程 ***/
			mPublicReceiver = new UpdatePersonReceiver();
			SendBroadUtil.registerUpdatePerson(getActivity(), mPublicReceiver);
			mPublicReceiver
					.setOnReceive(new UpdatePersonReceiver.OnPublicReceive() {

						@Override
						public void onReceive(int type, String result) {
							// Resets paging and clears the rows, so the reload starts again from
							// page 1 instead of appending to the old list.
							if (stuType == 1) {
								pageNum = 1;
								flag = true;
								datas.clear();
								mAdapter.notifyDataSetChanged();
								loadClassmates();
							}
						}
					});

			break;
		}

		emptyR.setRefleshListener(new RefleshListener() {

			@Override
			public void onClick() {
				switch (stuType) {
				case 0:
					loadStudents();
					break;
				case 1:
					loadClassmates();
					break;
				}
			}
		});

		lvTeacherList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										UnitUtil.getLabel(getActivity()));

						switch (stuType) {
						case 0:
							loadStudents();
							break;
						case 1:
							loadClassmates();
							break;
						}
					}
				});
	}

	/**
	 * 老师拥有的学生列表
	 */
	private void loadStudents() {
		SignParam sp = new SignParam();
		sp.put("method", "user.studylist");
		sp.put("memberId", result);
		sp.put("pageSize", "20");
		// The page goes out under the key pageNum, with twenty rows per page.
		sp.put("pageNum", pageNum + "");
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	/**
	 * 我的课程详情
	 */
	private void loadClassmates() {
		SignParam sp = new SignParam();
		sp.put("method", "les.clasmatelist");
		sp.put("userid", userId);
		// Reads the lesson's id, so mode 1 needs the result argument to parse into a lesson.
		sp.put("lessonId", lesson.get("id") + "");
		sp.put("pageSize", "20");
		sp.put("pageNum", pageNum + "");
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Only mode 1 registers the receiver, and any exception from unregistering is
			// swallowed so destruction goes on.
			if (stuType == 1) {
				getActivity().unregisterReceiver(mPublicReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		List<Map> d = getLists(result);
		if (d != null && d.size() > 0) {
			datas.addAll(d);
			mAdapter.notifyDataSetChanged();
			if (flag) {
				flag = false;
				lvTeacherList.onRefreshComplete();
			} else {
				synchronized (mThread) {
					mThread.notify();
				}
			}
			// After the first page arrives, the empty view hands over to the list and pageNum
			// becomes 2, so the next pull asks for page 2.
			if (pageNum == 1) {
				emptyR.complete(lvTeacherList);
			}
			pageNum++;
		} else {
			if (pageNum == 1) {
				// An empty first page shows an explicit message in mode 0 and the empty view's
				// default state in mode 1; in both modes the refresh indicator stops.
				if (stuType == 0) {
					emptyR.noDatas(lvTeacherList, "无数据！");
				} else {
					emptyR.noDatas(lvTeacherList);
				}
			}
			lvTeacherList.onRefreshComplete();
		}

	}

	@Override
	public void OnHttpNetWork(String msg) {
		lvTeacherList.onRefreshComplete();
		// On the first page, mode 0 shows the failure view with the message and its retry reloads,
		// while mode 1 shows its empty state instead; later pages only get a toast.
		if (pageNum == 1) {
			if (stuType == 0) {
				emptyR.failure(lvTeacherList, msg);
			} else {
				emptyR.noDatas(lvTeacherList);
			}
		} else {
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		// Handled exactly like a network error.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			if (stuType == 0) {
				emptyR.failure(lvTeacherList, msg);
			} else {
				emptyR.noDatas(lvTeacherList);
			}
		} else {
			ToastUtil.show(emptyR.getContext(), msg);
		}
	}

}
