/*
 * Shows a fixed withdrawal-status screen that makes no requests. Its title bar is hidden and a
 * close icon replaces the back icon. Tapping that button finishes the activity.
 */
package com.talvitra.qiao.client.mine;

import android.view.View;
import android.widget.Button;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能：提现状态activity
 * 
 */
public class WithDrawStateActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;// 返回按钮
	@ViewInject(R.id.vTitle)
	private View vTitle;// 标题栏

	@Override
	public void setView() {
		setContentView(R.layout.activity_withdraw_state);

	}

	@Override
	public void initDatas() {

		// 返回按钮
		btnLeft.setBackgroundResource(R.drawable.close);
		// Hiding the title bar leaves only the layout's status content and the close button on
		// screen.
		vTitle.setVisibility(View.GONE);

	}

	/**
	 * 事件监听
	 */
	@OnClick({ R.id.btnLeft })
	public void onClick(View view) {
		// Only btnLeft is registered, so every click here closes the screen.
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

	}

	/**
	 * 网络不通提示
	 */
	@Override
	public void OnHttpNetWork(String msg) {

	}

	/**
	 * 请求失败提示
	 */
	@Override
	public void OnHttpFailure(String msg) {
	}

}
