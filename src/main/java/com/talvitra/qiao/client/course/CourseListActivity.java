/*
 * Shows the lessons for one course category, which arrives as a Map under the intent extra
 * "mapkey". The map's "titlekeys" value gives the title, and its Integer "titlebgkeys" picks a
 * colour theme. setTitleBg applies that theme to the title bar and calls setNavigation to restyle
 * the four sort tabs. initFragment pairs one CourseTypeFragment per sort order with the radio
 * group. Tapping the title opens a category dialog, which replaces the current map, saves it,
 * re-themes the screen and broadcasts the choice.
 */
package com.talvitra.qiao.client.course;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.CourseDialogAdapter;
import com.talvitra.qiao.client.adapter.FragmentAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.CourseUtil;
import com.talvitra.qiao.client.utils.SearchDialogUtil;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseListActivity extends RootActivity {
	
	@ViewInject(R.id.rlTitle)
	private RelativeLayout rlTitle;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.rgCourseList)
	private RadioGroup rgCourseList;
	@ViewInject(R.id.rbNewest)
	private RadioButton rbNewest;
	@ViewInject(R.id.rbHotest)
	private RadioButton rbHotest;
	@ViewInject(R.id.rbComments)
	private RadioButton rbComments;
	@ViewInject(R.id.rbSomePraise)
	private RadioButton rbSomePraise;
	
	/**
	 * Filled in initDatas before the first setTitleBg call, which reads its drawables and colours
	 * through this field.
	 */
	private Resources mResources;
	/**
	 * The category map currently shown; replaced each time a category is picked in the dialog.
	 */
	private Map data = null;
	
	@Override
	public void setView() {
		setContentView(R.layout.activity_course_list);
	}
	
	@Override
	public void initDatas() {
		mResources = getResources();
		// Expects the extras to carry a Map under "mapkey" whose "titlebgkeys" entry is an
		// Integer, since the cast and unboxing below depend on it.
		data = (Map) getIntent().getExtras().get("mapkey");
		
		// Records the opened category through CourseUtil each time the screen starts.
		CourseUtil.saveCourse(data);
		tvMiddleTitle.setText(data.get("titlekeys") + "");
		int pos = (Integer) data.get("titlebgkeys");
		setTitleBg(pos);
		
		initFragment();
	}
	
	/**
	 * A theme index of 0 or below gives a white bar with dark icons and the title_middle text
	 * colour. Any positive k uses CourseUtil.getCourseBg()[k - 1] with white icons. For example,
	 * pos 3 picks getCourseBg()[2], the selector3 tab backgrounds and c_3_style. An index past the
	 * end of that array throws.
	 */
	private void setTitleBg(int pos) {
		// Tabs are restyled on every call so they match the title bar's theme.
		setNavigation(pos);
		Drawable right;
		if(pos > 0) {
			rlTitle.setBackgroundResource(CourseUtil.getCourseBg()[pos - 1]);
			right = mResources.getDrawable(R.drawable.title_down_white);
			btnRight.setBackgroundResource(R.drawable.search_white);
			btnLeft.setBackgroundResource(R.drawable.back_white);
			tvMiddleTitle.setTextColor(mResources.getColor(R.color.white));
		} else {
			rlTitle.setBackgroundColor(mResources.getColor(R.color.white));
			right = mResources.getDrawable(R.drawable.title_down);
			btnRight.setBackgroundResource(R.drawable.search);
			btnLeft.setBackgroundResource(R.drawable.back);
			tvMiddleTitle.setTextColor(mResources.getColor(R.color.title_middle));
		}
		// setCompoundDrawables draws nothing without bounds, so the down arrow is first sized to
		// its minimum width and height before it is placed right of the title.
		right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
		tvMiddleTitle.setCompoundDrawables(null, null, right, null);
	}
	
	/**
	 * Gives the four tabs left, middle, middle and right selector backgrounds plus one shared text
	 * style. Cases 1 to 8 use the numbered resources and 0 uses the unnumbered ones. Any other
	 * value leaves the tabs unchanged.
	 */
	private void setNavigation(int pos) {
		switch (pos) {
		case 0:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector);
			rbNewest.setTextAppearance(this, R.style.rbCourseListStyle);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector);
			rbHotest.setTextAppearance(this, R.style.rbCourseListStyle);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector);
			rbComments.setTextAppearance(this, R.style.rbCourseListStyle);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector);
			rbSomePraise.setTextAppearance(this, R.style.rbCourseListStyle);
			break;
		case 1:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector1);
			rbNewest.setTextAppearance(this, R.style.c_1_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector1);
			rbHotest.setTextAppearance(this, R.style.c_1_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector1);
			rbComments.setTextAppearance(this, R.style.c_1_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector1);
			rbSomePraise.setTextAppearance(this, R.style.c_1_style);
			break;
		case 2:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector2);
			rbNewest.setTextAppearance(this, R.style.c_2_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector2);
			rbHotest.setTextAppearance(this, R.style.c_2_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector2);
			rbComments.setTextAppearance(this, R.style.c_2_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector2);
			rbSomePraise.setTextAppearance(this, R.style.c_2_style);
			break;
		case 3:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector3);
			rbNewest.setTextAppearance(this, R.style.c_3_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector3);
			rbHotest.setTextAppearance(this, R.style.c_3_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector3);
			rbComments.setTextAppearance(this, R.style.c_3_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector3);
			rbSomePraise.setTextAppearance(this, R.style.c_3_style);
			break;
		case 4:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector4);
			rbNewest.setTextAppearance(this, R.style.c_4_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector4);
			rbHotest.setTextAppearance(this, R.style.c_4_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector4);
			rbComments.setTextAppearance(this, R.style.c_4_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector4);
			rbSomePraise.setTextAppearance(this, R.style.c_4_style);
			break;
		case 5:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector5);
			rbNewest.setTextAppearance(this, R.style.c_5_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector5);
			rbHotest.setTextAppearance(this, R.style.c_5_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector5);
			rbComments.setTextAppearance(this, R.style.c_5_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector5);
			rbSomePraise.setTextAppearance(this, R.style.c_5_style);
			break;
		case 6:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector6);
			rbNewest.setTextAppearance(this, R.style.c_6_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector6);
			rbHotest.setTextAppearance(this, R.style.c_6_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector6);
			rbComments.setTextAppearance(this, R.style.c_6_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector6);
			rbSomePraise.setTextAppearance(this, R.style.c_6_style);
			break;
		case 7:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector7);
			rbNewest.setTextAppearance(this, R.style.c_7_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector7);
			rbHotest.setTextAppearance(this, R.style.c_7_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector7);
			rbComments.setTextAppearance(this, R.style.c_7_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector7);
			rbSomePraise.setTextAppearance(this, R.style.c_7_style);
			break;
		case 8:
			rbNewest.setBackgroundResource(R.drawable.navigation_left_selector8);
			rbNewest.setTextAppearance(this, R.style.c_8_style);
			rbHotest.setBackgroundResource(R.drawable.navigation_middle_selector8);
			rbHotest.setTextAppearance(this, R.style.c_8_style);
			rbComments.setBackgroundResource(R.drawable.navigation_middle_selector8);
			rbComments.setTextAppearance(this, R.style.c_8_style);
			rbSomePraise.setBackgroundResource(R.drawable.navigation_right_selector8);
			rbSomePraise.setTextAppearance(this, R.style.c_8_style);
			break;
		default:
			break;
		}
	}
	
	/**
	 * This activity sends no requests of its own, so the HTTP callbacks do nothing.
	 */
	@Override
	public void OnHttpTaskComplete(String result, int type) {
	}
	
	@Override
	public void OnHttpNetWork(String str) {
	}
	
	@Override
	public void OnHttpFailure(String str) {
	}
	
	/**
	 * List positions 0 to 3 hold the NEWEST, HOTEST, COMMENTS and SOMEPAISE fragments. They are
	 * handed to FragmentAdapter together with rgCourseList and the course_list_frame_layout
	 * container. An exception while building them is only printed.
	 */
	private void initFragment() {
		try {
			List<Fragment> fragments = new ArrayList<Fragment>();
			fragments.add(0, new CourseTypeFragment(VideoConstanst.NEWEST));
			fragments.add(1, new CourseTypeFragment(VideoConstanst.HOTEST));
			fragments.add(2, new CourseTypeFragment(VideoConstanst.COMMENTS));
			fragments.add(3, new CourseTypeFragment(VideoConstanst.SOMEPAISE));
			new FragmentAdapter(this, fragments, R.id.course_list_frame_layout, rgCourseList, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@OnClick({R.id.btnLeft, R.id.btnRight, R.id.tvMiddleTitle})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		// Tapping the title opens the category picker.
		case R.id.tvMiddleTitle:
			dialog();
			break;
		case R.id.btnRight:
			new SearchDialogUtil(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a full-width dialog pinned to the top of the window that holds the category grid.
	 */
	private void dialog() {
		final Dialog dia = new Dialog(this, R.style.dialog_style);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_course, null);
		dia.setContentView(dialogView);
		Window win = dia.getWindow();
		WindowManager windowManager = getWindowManager();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.TOP);
		Display display = windowManager.getDefaultDisplay();
		// Offsets the dialog downward by the status bar height plus 80 pixels and stretches it to
		// the full display width.
		lp.y = UnitUtil.getStatusHeight(this) + 80;
		lp.width = display.getWidth();
		win.setAttributes(lp);
		
		CustomGridView cgvCourseDialog = (CustomGridView) dialogView.findViewById(R.id.cgvCourseDialog);
		// Uses the same category list as the course tab, so grid positions follow that list's
		// order.
		final CourseDialogAdapter mCourseDialogAdapter = new CourseDialogAdapter(this, CourseUtil.getDatas());
		cgvCourseDialog.setAdapter(mCourseDialogAdapter);
		cgvCourseDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCourseDialogAdapter.setCheck(position);
				// The chosen map replaces the activity's current category, so later reads of data
				// see the new choice.
				data = mCourseDialogAdapter.getData().get(position);
				// Order: save the course, update the title, broadcast the new map under
				// "com.talvitra.qiao.client.course", then close the dialog.
				CourseUtil.saveCourse(data);

				tvMiddleTitle.setText(data.get("titlekeys") + "");
				// The grid position, not the map's "titlebgkeys", is the theme index here.
				// Position 0 gives the white bar, and position 2 gives getCourseBg()[1] with the
				// selector2 tabs.
				setTitleBg(position);
				
				// Receivers registered for this action receive the chosen category map.
				SendBroadUtil.sendBroadcast(CourseListActivity.this, "com.talvitra.qiao.client.course", data);
				dia.dismiss();
			}
		});
		// Tapping outside closes the dialog without changing the category.
		dia.setCanceledOnTouchOutside(true);
		dia.show();
	}
	
}
