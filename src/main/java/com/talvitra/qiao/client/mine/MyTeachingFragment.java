/*
 * Shows teaching counts for the signed-in user when that user is a teacher, and an apply-to-teach
 * panel otherwise. setTeacher picks which panel is visible and, for teachers, sends a
 * "datas.count" request. OnHttpTaskComplete turns the reply into six grid cells plus a "usespace"
 * value. A login broadcast receiver re-reads the user id and runs setTeacher again, so the panel
 * follows account changes while the view exists.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.LinearLayout;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyTeachingAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.TeachingUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTeachingFragment extends RootFragment {
	@ViewInject(R.id.myTeachingGV)
	private CustomGridView myTeachingGV;
	@ViewInject(R.id.llNoTeacher)
	private LinearLayout llNoTeacher;
	/**
	 * The raw "usespace" value from the last reply, handed to the grid adapter.
	 */
	private String usespace;
	private boolean isTeacher = false;
	private LoginReceiver mLoginReceiver = null;
	private String userId = null;

	@Override
	public void setView() {
		setContentView(R.layout.my_teaching_layout1);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(getActivity());
		
		// Runs before the receiver is registered, so the first state does not wait for a
		// broadcast.
		setTeacher();
		
		mLoginReceiver = new LoginReceiver();
		SendBroadUtil.registerLogin(getActivity(), mLoginReceiver);
		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive() {
			
			@Override
			public void onReceive() {
				// The id is read again because the login may now belong to a different account.
				userId = UserUtil.getUserId(getActivity());
				setTeacher();
			}
		});
	}

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "datas.count");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 0);
	}
	
	private void setTeacher(){
		isTeacher = UserUtil.isTeacher(getActivity());
		if (isTeacher) {
			// The grid becomes visible at once but is filled only when the reply reaches
			// formatDatas.
			loadDatas();
			myTeachingGV.setVisibility(View.VISIBLE);
			llNoTeacher.setVisibility(View.GONE);
		} else {
			myTeachingGV.setVisibility(View.GONE);
			llNoTeacher.setVisibility(View.VISIBLE);
		}
	}

	@OnClick({ R.id.btnApply })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnApply:
			// Only accounts accepted by UserUtil.is7QiaoAccount may open the application screen;
			// any other account gets a toast instead.
			if (UserUtil.is7QiaoAccount(getActivity())) {
				IntentUtil.jump(getActivity(), ApplyForTeacherActivity.class);
			}else{
				ToastUtil.show(getActivity(), "请使用七巧的注册账号申请教师");
			}
			break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// A null content means no usable reply, and the grid keeps whatever it showed before.
		Map<String, String> content = getContent(result);
		if (content != null) {
			formatDatas(content);
		}
	}

	private void formatDatas(Map<String, String> content) {
		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		usespace = content.get("usespace") + "";
		List<Map> datas = new ArrayList<Map>();
		// Cell i shows the count stored under TeachingUtil.num[i], so num must hold at least six
		// keys. A missing count shows as "null".
		for (int i = 0; i < 6; i++) {
			Map map = new HashMap();
			map.put("num", content.get(TeachingUtil.num[i]) + "");
			datas.add(map);
		}
		// Each reply builds a new adapter, replacing the whole grid rather than updating cells.
		MyTeachingAdapter mAdapter = new MyTeachingAdapter(getActivity(), datas, usespace);
		myTeachingGV.setAdapter(mAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered in initDatas, which runs each time the view is created.
		getActivity().unregisterReceiver(mLoginReceiver);
	}

	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpFailure(String msg) {

	}
}
