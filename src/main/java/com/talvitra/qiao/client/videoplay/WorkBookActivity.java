/*
 * Shows one exercise question passed in the launching intent, loads stored answer data for it from
 * the server, then lets the user pick an option and submit it. initDatas reads the intent map and
 * sends request tag 1; the reply reaches setDatas through OnHttpTaskComplete, which builds the
 * option list and adapter. The adapter's Selected callback stores the picked option map in
 * theAnswer. The confirm button grades that map locally, updates the adapter and labels, and posts
 * the result as request tag 0. answright is shared by grading, the button label and onClick: once
 * it is 1, confirm closes the screen.
 */
package com.talvitra.qiao.client.videoplay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.WorkBookAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.CustomListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class WorkBookActivity extends RootActivity {

	@ViewInject(R.id.ivHead)
	private CircularImageView ivHead;
	@ViewInject(R.id.tvTitle)
	private TextView tvTitle;
	@ViewInject(R.id.tvContent)
	private TextView tvContent;
	@ViewInject(R.id.cusListView)
	private CustomListView cusListView;

	@ViewInject(R.id.btnConfirm)
	private Button btnConfirm;

	@ViewInject(R.id.llAnswer)
	private LinearLayout llAnswer;
	@ViewInject(R.id.tvAnswerState)
	private TextView tvAnswerState;

	/**
	 * Map from the intent extra "mapkey"; supplies the "id", "name", "question" and "options"
	 * entries.
	 */
	private Map data;

	private WorkBookAdapter mAdapter;

	/**
	 * Option map last reported by the adapter's Selected callback; stays null until the user picks
	 * an option.
	 */
	private Map theAnswer = null;
	/**
	 * 1 when the current answer is graded correct, otherwise 0.
	 */
	private int answright = 0;

	private String headImage = null;
	private String userId = null;
	private String anwright = null;
	private String answ = null;
	private String id = null;

	@Override
	public void setView() {
		setContentView(R.layout.activity_work_book);
	}

	@Override
	public void initDatas() {
		data = (Map) getIntent().getExtras().get("mapkey");
		headImage = UserUtil.getHeadImage(this);
		userId = UserUtil.getUserId(this);

		// Must be set before getAnswer runs, which sends it as "eid". A missing key becomes the
		// string "null" through concatenation.
		id = data.get("id") + "";

		// The request is asynchronous and the adapter is built only when its reply arrives. Until
		// then theAnswer stays null, so confirm only shows the toast.
		getAnswer();
		if (!TextUtils.isEmpty(headImage)) {
			BitmapUtil.getIntance(this).display(ivHead, headImage);
		}
		tvTitle.setText(data.get("name") + "");
		tvContent.setText(data.get("question") + "");
	}

	private void setDatas(Map<String, String> amap) {
		// A null or empty reply keeps answright at 0, and the button shows the default label.
		if (amap != null && amap.size() > 0) {
			// Concatenation turns a missing value into "null", which is not empty. For example, a
			// missing "anwright" fails equals("1"), so answright becomes 0 and the button reads
			// "再试试".
			anwright = amap.get("anwright") + "";
			answ = amap.get("content") + "";

			if (!TextUtils.isEmpty(answ) && !TextUtils.isEmpty(anwright)) {
				if (anwright.equals("1")) {
					answright = 1;
					btnConfirm.setText("继续");
				} else {
					answright = 0;
					btnConfirm.setText("再试试");
				}
			}
		} else {
			btnConfirm.setText("确定");
		}

		List<Map> mData = ResultUitl.getWorkBooks(data.get("options") + "");
		if (mData == null || mData.size() <= 0) {
			return;
		}
		int size = mData.size();
		for (int postion = 0; postion < size; postion++) {
			Map m = mData.get(postion);
			// Every parsed option starts unselected before the adapter sees it.
			m.put("selected", false);
			mData.set(postion, m);
		}
		// The stored correctness and answer id are passed to the adapter so it can render the
		// earlier attempt.
		mAdapter = new WorkBookAdapter(this, mData, anwright, answ);
		cusListView.setAdapter(mAdapter);
		mAdapter.setOnSelected(new WorkBookAdapter.Selected() {

			@Override
			public void selected(Map map) {
				theAnswer = map;
			}
		});
	}

	private void getAnswer() {
		SignParam sp = new SignParam();
		sp.put("method", "les.uansw");
		sp.put("userid", UserUtil.getUserId(this));
		sp.put("eid", id);// 题eid
		doRequest(sp.getParams(), null, 1, false);
	}

	@OnClick({ R.id.ivClose, R.id.btnConfirm })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivClose:
			finish();
			break;
		case R.id.btnConfirm:
			if (answright == 1) {
				finish();
			} else {
				theAnswer();
			}
			break;
		default:
			break;
		}
	}

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.answ");
		sp.put("userid", userId);
		sp.put("lessonId", theAnswer.get("lessonid") + "");// 课程Id
		sp.put("eid", theAnswer.get("eid") + "");// 题eid
		sp.put("answ", theAnswer.get("id") + "");// 当前选择(圈)的项
		sp.put("answright", answright + "");// 是否选择正确
		doRequest(sp.getParams(), null, 0, true);
	}

	private void theAnswer() {
		if (theAnswer == null) {
			ToastUtil.show(this, "请先答题...再提交！");
			return;
		}
		if (theAnswer.size() == 0) {
			ToastUtil.show(this, "请先答题...再提交！");
			return;
		}

		// The answer counts as correct only when both entries print as "true". For example,
		// selected true and checked false is graded wrong, and answright becomes 0.
		String selected = theAnswer.get("selected") + "";
		String checked = theAnswer.get("checked") + "";
		llAnswer.setVisibility(View.VISIBLE);
		if (selected.equals("true") && checked.equals("true")) {

			tvAnswerState.setText("答对了，你真棒！");
			tvAnswerState.setTextColor(getResources().getColor(
					R.color.right_answer_color));
			answright = 1;
		} else {

			tvAnswerState.setText("错了，再试试。");
			tvAnswerState.setTextColor(getResources().getColor(
					R.color.wrong_answer_color));
			answright = 0;
		}
		answ = theAnswer.get("id") + "";
		mAdapter.doAnswer(answright + "", answ);
		if (answright == 1) {
			btnConfirm.setText("继续");
		} else {
			btnConfirm.setText("再试试");
		}
		// Runs after grading, so the "answright" sent to the server reflects this attempt.
		loadDatas();
	}

	@Override
	public void OnHttpTaskComplete(String mString, int tag) {
		// Tags match the doRequest calls: 0 from loadDatas, 1 from getAnswer. Any other tag is
		// ignored.
		switch (tag) {
		case 0:
			isSuccess(mString);
			break;
		case 1:
			setDatas(getContent(mString));
			break;
		}

	}

	@Override
	public void OnHttpNetWork(String mString) {

	}

	@Override
	public void OnHttpFailure(String mString) {

	}
}
