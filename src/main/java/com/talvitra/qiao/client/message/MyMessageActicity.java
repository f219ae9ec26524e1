/*
 * Shows three unread badges, for private letters, notices and comments, and sends taps to the
 * matching screens. Counts come first from the "mapkey" map in the launching intent, then from a
 * message.count request sent on every onResume; both paths end in setViewUi, which reads keys
 * "10", "20" and "30" from data. Tapping an entry zeroes its badge locally until the next count
 * response replaces it.
 */
package com.talvitra.qiao.client.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class MyMessageActicity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.tvNotify)
	private TextView tvNotify;
	@ViewInject(R.id.tvPrivateLetter)
	private TextView tvPrivateLetter;
	@ViewInject(R.id.tvComments)
	private TextView tvComments;

	/** 系统通知 */
	private int notify = 0;
	/** 私信 */
	private int privateLetter = 0;
	/** 评论 */
	private int comments = 0;

	/**
	 * Raw counts keyed by the strings "10", "20" and "30"; replaced whole by each count response.
	 */
	private Map data = null;

	private String userId;

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_message);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.my_message));
		btnRight.setText(getResources().getString(R.string.private_chat));
		// Pins the right button to the right edge, centred vertically; the 15 margin is in pixels,
		// so the gap varies with screen density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layoutParams.rightMargin = 15;
		btnRight.setLayoutParams(layoutParams);
		// getExtras() is used without a check, so the launching intent must carry extras.
		data = (Map) getIntent().getExtras().get("mapkey");
		userId = UserUtil.getUserId(this);
		setViewUi();
	}

	private void setViewUi() {
		// A null or empty map hides all three badges; otherwise each badge shows only for a count
		// above zero.
		if (data != null && data.size() > 0) {
			// Concatenating with "" turns the value into text before toInt; a missing key becomes
			// the text "null".
			privateLetter = UnitUtil.toInt("" + data.get("10"));
			if (privateLetter > 0) {
				tvPrivateLetter.setText(privateLetter + "");
				tvPrivateLetter.setVisibility(View.VISIBLE);
			} else {
				tvPrivateLetter.setVisibility(View.GONE);
			}
			notify = UnitUtil.toInt("" + data.get("20"));
			if (notify > 0) {
				tvNotify.setText(notify + "");
				tvNotify.setVisibility(View.VISIBLE);
			} else {
				tvNotify.setVisibility(View.GONE);
			}
			comments = UnitUtil.toInt("" + data.get("30"));
			if (comments > 0) {
				tvComments.setText(comments + "");
				tvComments.setVisibility(View.VISIBLE);
			} else {
				tvComments.setVisibility(View.GONE);
			}
		} else {
			tvNotify.setVisibility(View.GONE);
			tvPrivateLetter.setVisibility(View.GONE);
			tvComments.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after initDatas on first start and again each time the screen returns, e.g. from
		// MyNotifyActicity, so badges reflect the server after a sub-screen is left.
		getMessageNum();
	}

	private void getMessageNum() {
		SignParam sp = new SignParam();
		sp.put("method", "message.count");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 0);
	}

	@OnClick({ R.id.rlPrivateLetter, R.id.rlNotify, R.id.rlComments, R.id.btnLeft, R.id.btnRight })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlNotify:
			IntentUtil.jump(this, MyNotifyActicity.class);
			// Cleared at once; the count request from onResume replaces it with the server's value
			// on return.
			notify = 0;
			tvNotify.setVisibility(View.GONE);
			break;
		case R.id.rlPrivateLetter:
			IntentUtil.jump(this, MyPrivateLetterActicity.class);
			privateLetter = 0;
			tvPrivateLetter.setVisibility(View.GONE);
			break;
		case R.id.rlComments:
			IntentUtil.jump(this, MyCommentsMessageActicity.class);
			comments = 0;
			tvComments.setVisibility(View.GONE);
			break;
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			IntentUtil.jump(this, MyContactsActicity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Failures leave the badges as they were last shown.
	 */
	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// If getContent yields null or an empty map, setViewUi hides every badge.
		data = getContent(result);
		setViewUi();
	}
}
