/*
 * Shows an emoji picker as a popup at the bottom of the screen. Four FaceDialogFragment pages sit
 * in a ViewPager backed by the activity's support fragment manager. Four radio buttons track the
 * current page as an indicator. Everything is built in the constructor; show and close then only
 * place or dismiss the popup.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.mine.FeedBackActivity;

import java.util.ArrayList;

/**
 * @FileName: FaceDialogUitl.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description: 表情对话框
 */
public class FaceDialogUitl {

	private PopupWindow ppCamera;

	private ViewPager vpFaceDialog;
	private RadioButton rb0;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;

	/**
	 * Requires a FeedBackActivity because initViewPager uses its getSupportFragmentManager.
	 */
	public FaceDialogUitl(FeedBackActivity mContext) {
		init(mContext);
	}

	private void init(FeedBackActivity mContext) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_face, null);
		vpFaceDialog = (ViewPager) v.findViewById(R.id.vpFaceDialog);
		rb0 = (RadioButton) v.findViewById(R.id.rb0);
		rb1 = (RadioButton) v.findViewById(R.id.rb1);
		rb2 = (RadioButton) v.findViewById(R.id.rb2);
		rb3 = (RadioButton) v.findViewById(R.id.rb3);
		initViewPager(mContext);
		initPopWin(mContext, v);
	}

	private void initViewPager(FeedBackActivity mContext) {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Constructed with 0 to 3, in the same order as the buttons rb0 to rb3 that onPageSelected
		// checks.
		fragments.add(new FaceDialogFragment(0));
		fragments.add(new FaceDialogFragment(1));
		fragments.add(new FaceDialogFragment(2));
		fragments.add(new FaceDialogFragment(3));
		vpFaceDialog.setAdapter(new MyFragmentPagerAdapter(mContext.getSupportFragmentManager(), fragments));
		vpFaceDialog.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checks the button for the newly selected page; a position beyond 3 matches no
				// case and changes nothing.
				switch (position) {
				case 0:
					rb0.setChecked(true);
					break;

				case 1:
					rb1.setChecked(true);
					break;

				case 2:
					rb2.setChecked(true);
					break;

				case 3:
					rb3.setChecked(true);
					break;

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		vpFaceDialog.setCurrentItem(0);
	}

	private void initPopWin(Activity mContext, View v) {
		ppCamera = new PopupWindow(mContext);
		// An empty background drawable together with setOutsideTouchable(true) lets a tap outside
		// the popup dismiss it.
		ppCamera.setBackgroundDrawable(new BitmapDrawable());
		ppCamera.setTouchable(true);
		ppCamera.setOutsideTouchable(true);
		ppCamera.setContentView(v);
		ppCamera.setWidth(LayoutParams.MATCH_PARENT);
		ppCamera.setHeight(LayoutParams.WRAP_CONTENT);
		// popuStyle supplies the animation used when the popup shows and hides.
		ppCamera.setAnimationStyle(R.style.popuStyle);
	}

	public void show(View v) {
		if (ppCamera != null) {
			// Anchored to the bottom edge of the window that holds v, at full width and content
			// height.
			ppCamera.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			ppCamera.update();
		}
	}

	public void close() {
		if (ppCamera != null) {
			ppCamera.dismiss();
		}
	}

}
