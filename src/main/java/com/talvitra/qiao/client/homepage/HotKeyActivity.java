/*
 * Shows the complete hot-key list in a grid, with a back button and a search button in the title
 * bar. The list is read once in initDatas from HotKeyUtil, and no request is sent. The HTTP
 * callbacks are left empty for that reason.
 */
package com.talvitra.qiao.client.homepage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.HotKeyAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.HotKeyUtil;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class HotKeyActivity extends RootActivity {
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.courseGv)
	private PullToRefreshGridView courseGv;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	private HotKeyAdapter mKeyAdapter = null;

	private List<Map> hotKeyLists = null;

	@Override
	public void setView() {
		setContentView(R.layout.gridview3_title_layout);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.hotkey));
		btnRight.setBackgroundResource(R.drawable.search);

		// The list is read through HotKeyUtil, which MainFragment hands the whole search-key
		// response to. A null or empty list gives the no-data view without the retry button, as
		// there is no load here to retry.
		hotKeyLists = HotKeyUtil.getData();
		// The adapter is built only for a non-empty list. emptyR.complete is then given the grid,
		// while the else branch passes the grid to noDatas with the no-data string instead.
		if (hotKeyLists != null && hotKeyLists.size() > 0) {
			mKeyAdapter = new HotKeyAdapter(this, hotKeyLists);
			courseGv.setAdapter(mKeyAdapter);
			emptyR.complete(courseGv);
		} else {
			emptyR.noDatas(courseGv, getResources().getString(R.string.no_datas));
		}
	}

	@OnClick({ R.id.btnLeft, R.id.btnRight })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// A new SearchDialogUtil is made from this activity on each tap and is not kept in a
			// field.
			new SearchDialogUtil(this);
			break;
		}
	}

	/**
	 * initDatas issues no request, so this callback and the two below it have no work to do.
	 */
	@Override
	public void OnHttpNetWork(String msg) {

	}

	@Override
	public void OnHttpFailure(String msg) {

	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {

	}
}
