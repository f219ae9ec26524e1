/*
 * Shows one teacher's home page: it reads a map passed under "mapkey" in the intent, asks the
 * server for that teacher's profile, and on success fills the header and a four-page pager.
 * initDatas picks the id and the lookup kind. loadDatas sends request type 0. OnHttpTaskComplete
 * swaps `data` for the parsed profile and calls setDatas, which builds the pager from the
 * profile's own "id". A row of four tabs and the pager stay in step: tapping a tab moves the
 * pager, and selecting a page shows only that tab's indicator view.
 */
package com.talvitra.qiao.client.teacher;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.course.VideoFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.videoplay.GoodsFragment;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Map;

public class TeacherHomeActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.vPager)
	private ViewPager vPager;

	@ViewInject(R.id.ivTeacherHome)
	private CircularImageView ivTeacherHome;

	@ViewInject(R.id.tvTeacherHomeName)
	private TextView tvTeacherHomeName;

	@ViewInject(R.id.tvTeacherHomeSignature)
	private TextView tvTeacherHomeSignature;

	@ViewInject(R.id.rlReleasedCourse)
	private RelativeLayout rlReleasedCourse;

	@ViewInject(R.id.tvReleasedCourseNum)
	private TextView tvReleasedCourseNum;

	@ViewInject(R.id.vReleasedCourse)
	private View vReleasedCourse;

	@ViewInject(R.id.rlHaveStudents)
	private RelativeLayout rlHaveStudents;

	@ViewInject(R.id.tvHaveStudentsNum)
	private TextView tvHaveStudentsNum;

	@ViewInject(R.id.vHaveStudents)
	private View vHaveStudents;

	@ViewInject(R.id.rlCourseComments)
	private RelativeLayout rlCourseComments;

	@ViewInject(R.id.tvCourseCommentsNum)
	private TextView tvCourseCommentsNum;

	@ViewInject(R.id.vCourseComments)
	private View vCourseComments;
	
	@ViewInject(R.id.rlTGoods)
	private RelativeLayout rlTGoods;

	@ViewInject(R.id.tvTGoodsNum)
	private TextView tvTGoodsNum;

	@ViewInject(R.id.vTGoods)
	private View vTGoods;
	
	

	@ViewInject(R.id.llContent)
	private LinearLayout llContent;

	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	/**
	 * Holds the intent map until a reply arrives, then the server's teacher map; the header tap
	 * passes whichever is current to PersonalProfileActivity.
	 */
	private Map data = null;

	private String memberId = null;

	/**
	 * True only when the id came from "notifyid"; it makes loadDatas look the user up by sequence
	 * number instead of user id.
	 */
	private boolean isFromNotify = false;

	@Override
	public void setView() {
		setContentView(R.layout.teacher_home_layout);

	}

	@Override
	public void initDatas() {
		// Precondition: the caller put a Map under "mapkey".
		data = (Map) getIntent().getExtras().get("mapkey");
		// Keys are tried in order mid, memberId, notifyid, then id, so a map holding both "mid"
		// and "id" uses "mid". The concatenation with "" turns a missing "id" into the string
		// "null".
		if(data.containsKey("mid")){
			memberId = data.get("mid")+"";
		}else if(data.containsKey("memberId")){
			memberId = data.get("memberId")+"";
		}else if(data.containsKey("notifyid")){
			memberId = data.get("notifyid")+"";
			isFromNotify = true;
		}else{
			memberId = data.get("id")+"";
		}
		btnRight.setVisibility(View.GONE);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText("教师主页");
		loadDatas();
		// Retry from the empty or failure view repeats the same lookup with the same memberId and
		// lookup kind.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				loadDatas();
			}
		});
	}
	
	private void loadDatas(){
		SignParam sp = new SignParam();
		if(isFromNotify){
			sp.put("method", "user.getbyseqno");
			sp.put("seqno", memberId);
		}else{
			sp.put("method", "user.get");
			sp.put("userid", memberId);
		}
		// Type 0 sends the reply to case 0 of OnHttpTaskComplete.
		doRequest(sp.getParams(), 0);
	}
	
	private void setDatas(){
		// Replaces memberId with the returned profile's "id", so after a notifyid lookup the
		// fragments get the user id rather than the sequence number; it must run before
		// initViewPager, which passes memberId to each fragment's constructor.
		memberId = data.get("id")+"";
		initViewPager();
		// Each value is joined with "", so a missing field shows as the text "null".
		BitmapUtil.getIntance(this).display(ivTeacherHome, data.get("headimage")+"");
		tvTeacherHomeName.setText(data.get("nickname")+"");
		tvTeacherHomeSignature.setText(data.get("aboutme")+"");
		tvReleasedCourseNum.setText(data.get("lessonnum")+"");
		tvHaveStudentsNum.setText(data.get("studentnum")+"");
		tvCourseCommentsNum.setText(data.get("commentcount")+"");
		tvTGoodsNum.setText(data.get("productcount")+"");
	}
	
	@OnClick({R.id.rlTeacherHomeTop,R.id.btnLeft,R.id.btnRight})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.rlTeacherHomeTop:
			IntentUtil.jump(this, PersonalProfileActivity.class, data);
			break;
		case R.id.btnLeft:
			finish();
			break;
		// btnRight is hidden in initDatas, so this case has nothing to do.
		case R.id.btnRight:
			break;
		}
	}
	

	private void initViewPager() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Page order 0 to 3 here must match the onPageSelected switch and the indexes given to
		// MyOnClickListener below.
		fragments.add(new VideoFragment(VideoConstanst.TEACHER_HOME_RELEASED, memberId));
		fragments.add(new HaveStudentsFragment(0, memberId));
		fragments.add(new CourseCommentsFragment(memberId));
		fragments.add(new GoodsFragment(1, memberId));
		vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					setReleasedCourse();
					break;
				case 1:
					setHaveStudents();
					break;
				case 2:
					setCourseComments();
					break;
				case 3:
					setGoods();
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		vPager.setCurrentItem(0);
		// Each tab row jumps the pager to the page with the same index.
		rlReleasedCourse.setOnClickListener(new MyOnClickListener(0));
		rlHaveStudents.setOnClickListener(new MyOnClickListener(1));
		rlCourseComments.setOnClickListener(new MyOnClickListener(2));
		rlTGoods.setOnClickListener(new MyOnClickListener(3));
	}
	
	/**
	 * Each of these four setters makes exactly one indicator visible; INVISIBLE rather than GONE
	 * keeps the tab row's layout from shifting.
	 */
	private void setReleasedCourse() {
		vReleasedCourse.setVisibility(View.VISIBLE);
		vHaveStudents.setVisibility(View.INVISIBLE);
		vCourseComments.setVisibility(View.INVISIBLE);
		vTGoods.setVisibility(View.INVISIBLE);
	}

	private void setHaveStudents() {
		vReleasedCourse.setVisibility(View.INVISIBLE);
		vHaveStudents.setVisibility(View.VISIBLE);
		vCourseComments.setVisibility(View.INVISIBLE);
		vTGoods.setVisibility(View.INVISIBLE);
	}

	private void setCourseComments() {
		vReleasedCourse.setVisibility(View.INVISIBLE);
		vHaveStudents.setVisibility(View.INVISIBLE);
		vCourseComments.setVisibility(View.VISIBLE);
		vTGoods.setVisibility(View.INVISIBLE);
	}
	
	private void setGoods(){
		vReleasedCourse.setVisibility(View.INVISIBLE);
		vHaveStudents.setVisibility(View.INVISIBLE);
		vCourseComments.setVisibility(View.INVISIBLE);
		vTGoods.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns a tap on a tab row into a move to its fixed pager page.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			vPager.setCurrentItem(index);
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			// A null or empty profile shows the no-data message and leaves the header and pager
			// unfilled.
			data = ResultUitl.getTeacher(result);
			if(data!=null && data.size()>0){
				emptyR.complete(llContent);
				setDatas();
			}else{
				emptyR.noDatas(llContent, getResources().getString(R.string.no_datas));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Network errors and server failures both show the failure view, whose retry calls loadDatas
	 * again.
	 */
	@Override
	public void OnHttpNetWork(String msg) {
		emptyR.failure(llContent, msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		emptyR.failure(llContent, msg);
	}

}
