/*
 * Screen with no layout, data or request handling of its own: every RootActivity callback here is
 * overridden with an empty body.
 */
package com.talvitra.qiao.client.mine;

import com.talvitra.qiao.client.root.RootActivity;

/**
 * 我的教学
 * 
 */
public class MyTeachingActivity extends RootActivity {

	@Override
	public void setView() {

	}

	@Override
	public void initDatas() {

	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

}
