/*
 * Shows three VideoFragment pages in a ViewPager, each built with a different VideoConstanst
 * value, and keeps the pager and a group of three radio buttons in step. initDatas reads the
 * injected views, so it must run after setView has set the layout and the views have been
 * injected. Swiping selects the matching radio button and checking a button moves the pager, so
 * either control drives the other. The back button finishes the activity, and the HTTP callbacks
 * do nothing here.
 */
package com.talvitra.qiao.client.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.course.VideoFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MyCourseActivity extends RootActivity {

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.vPager)
	private ViewPager vPager;
	@ViewInject(R.id.rbReleased)
	private RadioButton rbReleased;
	@ViewInject(R.id.rbChecking)
	private RadioButton rbChecking;
	@ViewInject(R.id.rbCheckNoOk)
	private RadioButton rbCheckNoOk;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.MyRgCourse)
	private RadioGroup MyRgCourse;

	@Override
	public void setView() {
		setContentView(R.layout.my_course_layout);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.course));
		initFragment();
	}

	/**
	 *  Description 初始化fragment
	 */
	private void initFragment() {
		try {
			ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			// Each fragment's list index is the page index that both listeners below map to a
			// radio button, so reordering this list means changing both switch statements.
			fragments.add( 0 , new VideoFragment( VideoConstanst.RELEASED ) );
			fragments.add( 1 , new VideoFragment( VideoConstanst.CHECKING ) );
			fragments.add( 2 , new VideoFragment(VideoConstanst.CHECK_NO_OK)); 
			vPager.setAdapter(new MyFragmentPagerAdapter(
					getSupportFragmentManager() , fragments ) );
			vPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// Checking a button here also fires the RadioGroup listener, which asks for
					// the page already shown, so the round trip stops there.
					switch (arg0) {
						case 0 :
							rbReleased.setChecked( true );
							break;
						case 1 :
							rbChecking.setChecked(true);
							break;
						case 2 :
							rbCheckNoOk.setChecked(true);
							break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			} );
			// This runs before the RadioGroup listener is attached, so it cannot trigger that
			// listener.
			vPager.setCurrentItem(0);
			MyRgCourse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup radioGroup, int i) {
					// Each checked button id maps back to its fragment's index in the list above.
					switch (i){
						case R.id.rbReleased:
							vPager.setCurrentItem(0);
							break;
						case R.id.rbChecking:
							vPager.setCurrentItem(1);
							break;
						case R.id.rbCheckNoOk:
							vPager.setCurrentItem(2);
							break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@OnClick({
			R.id.btnLeft
	} )
	public void onClick(View v){
		// The back button is the only view registered through the annotation above.
		switch (v.getId()){
			case R.id.btnLeft:
				finish();
				break;
		}
	}

	@Override
	public void OnHttpTaskComplete(String ret, int id) {

	}

	@Override
	public void OnHttpNetWork(String netWork) {

	}

	@Override
	public void OnHttpFailure(String failContent) {

	}
}
