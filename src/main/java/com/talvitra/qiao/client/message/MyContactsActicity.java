/*
 * Shows the user's contacts as two swipeable pages of MyContactsFragment, built with 0 and 1,
 * under a two-button radio group that acts as tabs. Swiping to a page checks its radio button, and
 * checking a button moves the pager, so the tab and the page stay in step. The title bar shows
 * only the back button, which closes the screen, and the network callbacks do nothing.
 */
package com.talvitra.qiao.client.message;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MyContactsActicity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.rgContacts)
	private RadioGroup rgContacts;
	@ViewInject(R.id.rbMyNotice)
	private RadioButton rbMyNotice;
	@ViewInject(R.id.rbMyFans)
	private RadioButton rbMyFans;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.vpContacts)
	private ViewPager vpContacts;

	/* 填充布局 */
	@Override
	public void setView() {
		setContentView(R.layout.activity_my_contacts);
	}

	@Override
	public void initDatas() {
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.contacts));
		// The right title button is hidden on this screen.
		btnRight.setVisibility(View.GONE);

		initFragments();

	}

	/** 初始化fragment **/
	private void initFragments() {
		// Any exception during page setup is printed rather than thrown.
		try {
			ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
			// Index 0 belongs to rbMyNotice and index 1 to rbMyFans in both listeners below.
			mFragmentList.add(0, new MyContactsFragment(0));
			mFragmentList.add(1, new MyContactsFragment(1));
			vpContacts.setAdapter(new MyFragmentPagerAdapter(
					getSupportFragmentManager(), mFragmentList));
			vpContacts.setCurrentItem(0);

			// 设置vp 滑动切换
			vpContacts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					// Maps the selected page back to its radio button; positions other than 0 and
					// 1 are ignored.
					switch (position) {
					case 0:
						rbMyNotice.setChecked(true);
						break;
					case 1:
						rbMyFans.setChecked(true);
						break;
					}
				}
			});
			// 设置标题点击事件
			rgContacts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps the checked radio button to its page; other ids are ignored.
					switch (checkedId) {
					case R.id.rbMyNotice:
						vpContacts.setCurrentItem(0);
						break;
					case R.id.rbMyFans:
						vpContacts.setCurrentItem(1);
						break;
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.btnLeft })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;

		}

	}

	/**
	 * No request is sent from this screen's code, so these callbacks are left empty.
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
