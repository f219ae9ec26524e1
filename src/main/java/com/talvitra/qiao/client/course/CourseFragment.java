/*
 * Shows the course tab: a fixed title, a search button and a grid filled from
 * CourseUtil.getDatas(). Tapping the search button opens the search dialog. The HTTP callbacks are
 * empty because this screen sends no requests.
 */
package com.talvitra.qiao.client.course;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.CourseAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CourseFragment extends RootFragment {
	
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.cgvCourse)
	private CustomGridView cgvCourse;
	
	@Override
	public void setView() {
		setContentView(R.layout.fragment_course);
	}
	
	@Override
	public void initDatas() {
		// Writes to the injected views, so it relies on the layout from setView having already
		// been inflated and injected.
		tvMiddleTitle.setText(R.string.course);
		btnRight.setBackgroundResource(R.drawable.search);
		// The adapter is built once from the list returned at this point.
		cgvCourse.setAdapter(new CourseAdapter(getActivity(), CourseUtil.getDatas()));
	}
	
	@Override
	public void OnHttpTaskComplete(String result, int type) {
	}
	
	@Override
	public void OnHttpNetWork(String str) {
	}
	
	@Override
	public void OnHttpFailure(String str) {
	}
	
	@OnClick(R.id.btnRight)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// The dialog object is not kept; constructing it is all this handler does.
			new SearchDialogUtil(getActivity());
			break;
		default:
			break;
		}
	}
	
}
