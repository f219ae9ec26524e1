/*
 * Plays a lesson video and gates the full content behind joining, paying or an invite code, with
 * tabbed lesson pages and a comment bar that has a face picker underneath. initViews reads the
 * intent extras, builds the preview and full URLs and sends the detail request. OnHttpTaskComplete
 * handles each reply by its request type code, and type 0 feeds initViewPager, which parses the
 * lesson and calls playVideo. Users who are not logged in or not studying see the preview and a
 * join prompt; each successful join path ends in nextPlay, which switches to the full URL and
 * seeks to tempPosition. A once-a-second timer drives the progress display, section highlighting
 * and exercise prompts through mHandler.
 */
package com.talvitra.qiao.client.videoplay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.KnowlegeTitleAdapter;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.teacher.HaveStudentsFragment;
import com.talvitra.qiao.client.utils.DebugLog;
import com.talvitra.qiao.client.utils.EnjoyPlayingDialog;
import com.talvitra.qiao.client.utils.ExitLoginDialogUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.FaceReceiver;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.InputCodeDialog;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.JoinStudyUitl;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.PublicReceiver;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ShareUtil;
import com.talvitra.qiao.client.utils.SharedPreUtil;
import com.talvitra.qiao.client.utils.SoftInputUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.widget.CustomRelativeLayout;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.talvitra.qiao.client.wxapi.WXPayEntryActivity1;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends RootActivity {

	@Override
	public void setView() {
		setContentView(R.layout.activity_videoplay);
	}

	@Override
	public void initDatas() {
		initViews();
	}

	/**
	 * Screen height in pixels, used to scale vertical drags into brightness steps;
	 * onConfigurationChanged swaps its source with width's in landscape.
	 */
	private float height;

	/**
	 * Sends request type 0 for the lesson detail. courseInfo is set to true so a network failure
	 * replaces the content area with the failure view.
	 */
	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.detail");
		sp.put("userid", userId);
		// A non-empty notify extra means id holds a seqno rather than a lesson id; initViewPager
		// later replaces id with the lesson's real id.
		sp.put(!TextUtils.isEmpty(notify) ? "seqno" : "lessonId", id);
		doRequest(sp.getParams(), null, 0, false);
		courseInfo = true;
	}

	/**
	 * Preview URL; setVideoUrl rebuilds it from id.
	 */
	private String videoOverView = null;
	/**
	 * Full-content URL, also rebuilt from id by setVideoUrl.
	 */
	private String videoUrl = null;
	/**
	 * True while setLandscape has forced landscape, until setPortrait clears it; it selects the
	 * fullscreen forms of the join prompt and the title bar.
	 */
	private boolean isOrientation = false;
	@ViewInject(R.id.videoview)
	private FullScreenVideoView mVideo;
	@ViewInject(R.id.play_btn)
	private ImageView mPlay;

	@ViewInject(R.id.titleLayout)
	private RelativeLayout titleLayout;
	@ViewInject(R.id.top_layout)
	private View mTopView;
	@ViewInject(R.id.bottom_layout)
	private View mBottomView;
	@ViewInject(R.id.play_time)
	private TextView mPlayTime;
	@ViewInject(R.id.total_time)
	private TextView mDurationTime;
	@ViewInject(R.id.seekbar)
	private SeekBar mSeekBar;

	/**
	 * Assigned in initViews after loadDatas runs; the tab-highlight methods read colors through
	 * it.
	 */
	private Resources mResources = null;
	/**
	 * Lesson id from the "mapkey" extra. It is sent with every lesson request and embedded in both
	 * video URLs.
	 */
	private String id = null;
	@ViewInject(R.id.pbVideo)
	private ProgressBar pbVideo;

	@ViewInject(R.id.tvKnowledgePoint)
	private TextView tvKnowledgePoint;
	@ViewInject(R.id.tvComments)
	private TextView tvComments;
	@ViewInject(R.id.tvGoods)
	private TextView tvGoods;
	@ViewInject(R.id.tvDetail)
	private TextView tvDetail;
	@ViewInject(R.id.vKnowledgePoint)
	private View vKnowledgePoint;
	@ViewInject(R.id.vComments)
	private View vComments;
	@ViewInject(R.id.vGoods)
	private View vGoods;
	@ViewInject(R.id.vDetail)
	private View vDetail;

	@ViewInject(R.id.videoPager)
	private ViewPager videoPager;

	/**
	 * The receivers below are registered in initReceiver and unregistered in onDestroy.
	 */
	private KnowlegeReceiver mKnowlegeReceiver = null;
	@ViewInject(R.id.ivSomePraise)
	private ImageView ivSomePraise;
	@ViewInject(R.id.tvVideoTitle)
	private TextView tvVideoTitle;

	private LoginReceiver mLoginReceiver = null;
	private PublicReceiver mPublicReceiver = null;

	private FaceReceiver mReceiver = null;
	@ViewInject(R.id.rlBottom)
	private CustomRelativeLayout rlBottom;
	@ViewInject(R.id.btnFace)
	private ImageView btnFace;
	@ViewInject(R.id.faceLayout)
	private RelativeLayout faceLayout;
	@ViewInject(R.id.etReplayContent)
	private EditText etReplayContent;
	@ViewInject(R.id.btnSend)
	private ImageView btnSend;
	/** 底部是否展开 */
	private boolean expanded = false;
	@ViewInject(R.id.vpFaceDialog)
	private ViewPager vpFaceDialog;
	@ViewInject(R.id.rb0)
	private RadioButton rb0;
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.rb3)
	private RadioButton rb3;

	/**
	 * True while the face picker is open; closeFace clears it and openFace sets it.
	 */
	private boolean isFaces = false;
	/** 判断是否要回复 */
	private boolean isReplay = false;
	/** 判断是否有试看 */
	private boolean hasOverview = true;
	/**播放试看或内容*/
    private boolean isPlayContent = false;
	/**
	 * Lesson map parsed from the detail response; sharing and attachments read it.
	 */
	private Map lesson = null;
	private String userId;
	/**
	 * Lesson sections with startPosition and endPosition in seconds. posSize stays 0 when there
	 * are none, so the timer loop in mHandler does nothing.
	 */
	private List<Map> posDatas = null;
	private int posSize = 0;
	/**
	 * Set when playback completes for a logged-in user; it stops the timer from showing further
	 * exercise prompts.
	 */
	private boolean isEnd =false;
	/**
	 * Whether the user already studies this lesson. It comes from the detail response and is set
	 * to true by nextPlay.
	 */
	private boolean isStudy = false;

	/**
	 * The tab rows map to pager indices 0 detail, 1 comments, 2 knowledge and 3 goods, which is
	 * the fragment order built in initViewPager.
	 */
	@OnClick({R.id.ivBack, R.id.rlComments, R.id.rlKnowledgePoint, R.id.rlDetail, R.id.rlGoods, R.id.ivVideoBack,
			R.id.ivPointIndex, R.id.tvPoint, R.id.top_layout, R.id.play_btn, R.id.ivFullScreen, R.id.btnFace,
			R.id.btnSend, R.id.ivSomePraise, R.id.ivShared, R.id.ivFuJian, R.id.ivEnjoyPlaying})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlComments:
			videoPager.setCurrentItem(1);
			break;
		case R.id.rlKnowledgePoint:
			videoPager.setCurrentItem(2);
			break;
		case R.id.rlDetail:
			videoPager.setCurrentItem(0);
			break;
		case R.id.rlGoods:
			videoPager.setCurrentItem(3);
			break;
		case R.id.ivVideoBack:
			// The video back arrow acts only in landscape. After returning to portrait, a join
			// prompt that was shown fullscreen is reopened in its portrait form for logged-in
			// users who are not studying.
			if (isOrientation) {
				setPortrait();
				if (isShowFull &&!TextUtils.isEmpty(userId)&& !isStudy) {
					mJoinStudyUitl.close();
					mJoinStudyUitl.show(VideoPlayActivity.this,mTopView, videoName,price,inviteCode);
				}
			}
			break;
		case R.id.ivPointIndex:
		case R.id.tvPoint:
			onClickPoint();
			break;
		case R.id.top_layout:
			// isShared makes onPause save the position through saveTemp, so onResume seeks back
			// after the workbook screen closes.
			isShared = true;
			IntentUtil.jump(VideoPlayActivity.this, WorkBookActivity.class,	xiTiDatas);
			hideTopView();
			break;
		case R.id.play_btn:
			if (mVideo.isPlaying()) {
				videoPause();
			} else {

				videoPlay();
			}
			break;
		case R.id.ivFullScreen:
			if (!isOrientation) {
				setLandscape();
			} else {
				setPortrait();
			}
			break;
		case R.id.btnFace:
			// Tells the keyboard-change listener in initViews not to collapse the bottom bar when
			// the keyboard moves because of this button.
			touchFaceBtn = true;
			if (!isFaces) {
				openFace();
			} else {
				closeFace();
				keyBoard();
			}
			break;
		case R.id.btnSend:
			String content = etReplayContent.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				replay(content);
			} else {
				ToastUtil.show(this, "亲，写点什么吧");
			}
			break;
		case R.id.ivSomePraise:
			somePraise();
			break;
		case R.id.ivShared:
			// Sharing also sets isShared, so the position is saved on pause and restored on
			// return.
			ShareUtil.getIntance(VideoPlayActivity.this).shared(id, lesson.get("name")+"", lesson.get("description")+"",imageUrl);
            isShared = true;
			break;
		case R.id.ivFuJian:
			attaches();
			break;
		case R.id.ivEnjoyPlaying:
			videoPause();
			enjoyPlaying.show(ivEnjoyPlaying);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the section list and switches the arrow icon to match.
	 */
	private void onClickPoint() {
		if(lvKnowlegePoint.getVisibility()==View.VISIBLE){
			lvKnowlegePoint.setVisibility(View.GONE);
			ivPointIndex.setImageResource(R.drawable.title_icon_down);
		}else{
			lvKnowlegePoint.setVisibility(View.VISIBLE);
			ivPointIndex.setImageResource(R.drawable.title_icon_up);
		}
	}

	/**
	 * Opens the attachment screen only when the lesson has at least one attachment, and shows a
	 * toast otherwise.
	 */
	private void attaches() {
		List<Map> attachesList = ResultUitl.getAttaches(lesson);
		if (attachesList != null && attachesList.size() > 0) {
			IntentUtil.jump(this, AttachmentActivity.class, lesson);
			isShared = true;
		} else {
		ToastUtil.show(this, "该视频暂无附件!");	
		}
	}

	/**
	 * Reads the user id fresh instead of using the userId field. Logged in sends request type 1;
	 * otherwise isReplay is cleared so the login broadcast takes the playback path rather than
	 * opening the comment bar.
	 */
	private void somePraise() {
		String userId = UserUtil.getUserId(this);
		if (!TextUtils.isEmpty(userId)) {
			SignParam sp = new SignParam();
			sp.put("method", "les.like");
			sp.put("userid", userId);
			sp.put("lessonId", id);
			doRequest(sp.getParams(), null, 1, true);
			courseInfo = false;
		} else {
			isReplay = false;
			IntentUtil.jump(this, LoginActivity.class);
		}
	}

	/**
	 * Screen width in pixels; horizontal drags are measured as a fraction of it, and x < width / 2
	 * decides the brightness half.
	 */
	private float width;

	/**
	 * The last touch position, updated after each accepted move step so that deltas are measured
	 * per step.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	/** 手指接触屏幕时的坐标 */
	private int startX;
	private int startY;
	/**
	 * 18dp converted to pixels. A move step must exceed it on an axis to count, and a gesture that
	 * ends further than this from its start is not a tap.
	 */
	private int threshold;

	@ViewInject(R.id.rlVideoContent)
	private RelativeLayout rlVideoContent;

	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	/**
	 * Builds four face pages and keeps the radio buttons in step with the current page. Touching
	 * the input closes the picker, and returning false lets the EditText still handle that touch.
	 */
	private void initFaces() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new FaceDialogFragment(0));
		fragments.add(new FaceDialogFragment(1));
		fragments.add(new FaceDialogFragment(2));
		fragments.add(new FaceDialogFragment(3));
		vpFaceDialog.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		vpFaceDialog.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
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
		vpFaceDialog.setCurrentItem(0);
		etReplayContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (isFaces)
					closeFace();
				return false;
			}
		});
	}

	/**
	 * Set just before the face button toggles the keyboard; the keyboard listener reads it once
	 * and then resets it.
	 */
	private boolean touchFaceBtn = false;

	/**
	 * 关闭软件盘和选择框 和 缩小窗口
	 */
	private void touch(View v) {
		SoftInputUtil.hideInputMethod(this, v);
		if (expanded) {
			closeBottom();
		}
		closeFace();
	}

	/**
	 * Swaps the expanded input row llBottom for the collapsed rlBack row and also closes the face
	 * picker.
	 */
	private void closeBottom() {
		llBottom.setVisibility(View.GONE);
		expanded = false;
		rlBack.setVisibility(View.VISIBLE);
		closeFace();
	}

	private void openBottom() {
		llBottom.setVisibility(View.VISIBLE);
		expanded = true;
		rlBack.setVisibility(View.GONE);
	}

	/**
	 * 关闭选择器
	 */
	private void closeFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		// The picker is shrunk to a 1-pixel height rather than hidden, so it stays in the layout.
		params.height = 1;
		faceLayout.setLayoutParams(params);
		isFaces = false;
		btnFace.setBackgroundResource(R.drawable.btn_face_selector);
	}

	private void openFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		params.height = 185;
		// New params are built, bottom-aligned with wrap_content height, and they replace the
		// layout params of faceLayout.
		RelativeLayout.LayoutParams relativeParams = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		faceLayout.setLayoutParams(relativeParams);
		isFaces = true;
		btnFace.setBackgroundResource(R.drawable.keyboard_selector);
		// The keyboard is hidden so that the picker takes its place.
		SoftInputUtil.hideInputMethod(this, btnFace);
	}

	/**
	 * 打开键盘
	 */
	private void keyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so the callers use it only where the keyboard
		// is expected to be hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The order matters. When a notify seqno was used, id and the URLs are reset first; isStudy
	 * and hasOverview are read next because playVideo chooses its source from them. The pager is
	 * built afterwards, and the section list is filled last.
	 */
	private void initViewPager(String result) {
		emptyR.complete(rlVideoContent);
		lesson = ResultUitl.getLesson(result);
		inviteCode = UnitUtil.getData(ResultUitl.getTearcher(result),"invitecode");
		videoName = UnitUtil.getData(lesson, "name");
		tvVideoTitle.setText(videoName);
		imageUrl = UnitUtil.getData(lesson, "thumbnailview");
		price = UnitUtil.getCoursePrice(UnitUtil.getData(lesson, "price"));
		if(!TextUtils.isEmpty(notify)){
			id = UnitUtil.getData(lesson, "id");
			setVideoUrl();
		}
	    isStudy = ResultUitl.getStudy(result);
	    hasOverview = ResultUitl.hasOverview(result);
		playVideo();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Fragment indices must match the tab indices used in onClick and onPageSelected.
		fragments.add(0, new HaveStudentsFragment(1,result));
		fragments.add(1, new VideoCommentsFragment(lesson));
		fragments.add(2, new KnowlegeFragment(lesson));
		// GoodsFragment gets id after any seqno-to-id replacement above.
		fragments.add(3, new GoodsFragment(0, id));
		videoPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					setDetail();
					break;
				case 1:
					setComments();
					break;
				case 2:
					setKnowlges();
					break;
				case 3:
					setGoods();
					break;
				default:
					break;
				}
				// Every page change hides the keyboard and collapses the comment bar.
				touch(videoPager);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Opens on the knowledge tab. The listener is set first, so setKnowlges highlights that
		// tab.
		videoPager.setCurrentItem(2);
		List<Map> attachesList = ResultUitl.getAttaches(lesson);
		if (attachesList != null && attachesList.size() > 0) {
			// The attachment icon variant signals whether any attachment exists; attaches repeats
			// the same check when tapped.
			ivFuJian.setImageResource(R.drawable.play_accessory_new);
		} else {
			ivFuJian.setImageResource(R.drawable.play_accessory);
		}

		// When sections are null or empty, posSize stays 0 and titleAdapter stays null, and
		// mHandler checks titleAdapter before using it.
		posDatas = ResultUitl.getSections(lesson);
		if (posDatas != null&& posDatas.size() > 0) {
			posSize = posDatas.size();
			titleAdapter = new KnowlegeTitleAdapter(VideoPlayActivity.this, posDatas);
			lvKnowlegePoint.setAdapter(titleAdapter);
		}
		
	}

	@ViewInject(R.id.llBottom)
	private LinearLayout llBottom;
	@ViewInject(R.id.rlBack)
	private RelativeLayout rlBack;

	/**
	 * Each of these four methods colors the selected tab label, dims the other three and shows
	 * only its own indicator view.
	 */
	private void setDetail() {
		tvDetail.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.VISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}

	private void setComments() {
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.VISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}

	private void setKnowlges() {
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint
				.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.VISIBLE);
	}

	private void setGoods() {
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.btn_login_nor));
		vGoods.setVisibility(View.VISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}

	private String imageUrl;

	/**
	 * Both URLs embed id, so this runs again whenever id changes.
	 */
	private void setVideoUrl() {
		videoOverView = "http://www.lessons.example/getLessonMP4Overiew/false_"	+ id + ".mp4";
		videoUrl = "http://www.lessons.example/getLessonMP4/true_"	+ id + ".mp4";
	}

	/**
	 * Layout params of the video container captured at startup, before any landscape change.
	 * setPortrait restores them, JoinStudyUitl receives them, and onPrepared sizes the video from
	 * them.
	 */
	private RelativeLayout.LayoutParams rootParams = null;
	@ViewInject(R.id.rlVideoView)
	private RelativeLayout rlVideoView;

	/**
	 * Direction of the most recent horizontal move step; ACTION_UP uses it to choose forward or
	 * backward.
	 */
	private boolean isForward = true;

	/**
	 * Course price from the detail response. A value above 0 leads to the payment confirmation; 0
	 * leads to a free join, possibly gated by an invite code.
	 */
	private float price = 0.0f;

	/**
	 * The "stringkey" extra; when non-empty, the detail request is keyed by seqno.
	 */
	private String notify = null;

	/**
	 * True only while the detail request is the latest one sent. Every other request method except
	 * inputCode sets it to false, so their failures do not replace the content with the failure
	 * view.
	 */
	private boolean courseInfo = true;

	private JoinStudyUitl mJoinStudyUitl = null;

	private InputCodeDialog mCodeDialog = null;

	/**
	 * rootParams is captured before anything changes the layout. The URLs are built from the
	 * intent id before loadDatas sends the detail request.
	 */
	private void initViews() {
		rootParams = (RelativeLayout.LayoutParams) rlVideoView.getLayoutParams();
		userId = UserUtil.getUserId(this);
		id = getIntent().getStringExtra("mapkey");
		notify = getIntent().getStringExtra("stringkey");

		setVideoUrl();
		ivFullScreen.setBackgroundResource(R.drawable.full_screen);
		loadDatas();
		mResources = this.getResources();
		width = DensityUtil.getWidthInPx(VideoPlayActivity.this);
		height = DensityUtil.getHeightInPx(VideoPlayActivity.this);
		threshold = DensityUtil.dip2px(VideoPlayActivity.this, 18.0f);

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		mJoinStudyUitl = new JoinStudyUitl(this);
		mJoinStudyUitl.setParams(rootParams);
		mJoinStudyUitl
				.setOnJoinStudyListeners(new JoinStudyUitl.OnJoinStudyListeners() {

					@Override
					public void onClick() {
						// Join decision: not logged in goes to login with id, price and invite
						// code; a price above 0 opens payConfirm; a free lesson with no invite
						// code joins at once. With an invite code, it joins only after request
						// type 6 set inputCodeOk, and otherwise shows the code dialog.
						if (TextUtils.isEmpty(userId)) {
							IntentUtil.goLogin(VideoPlayActivity.this,id,price,inviteCode);
						} else {
							if (price > 0) {
								payConfirm();
							} else {
								if (TextUtils.isEmpty(inviteCode)) {
									join();
								}else{
									if(inputCodeOk){
										join();
									}else{
										mCodeDialog.show(mTopView);
									}
								}
							}
						}

					}
				});

		// The dialog only sends the code through inputCode. Acceptance sets inputCodeOk but does
		// not join; the user must tap join again.
		mCodeDialog = new InputCodeDialog(this);
		mCodeDialog.setClickListener(new InputCodeDialog.InputCodeClickListener() {
			
			@Override
			public void OnClick(String content) {
				inputCode(content);
			}
		});
		
		initReceiver();
		initFaces();

		rlBottom.setOnKeyboardChangeListener(new CustomRelativeLayout.KeyboardChangeListener() {

			@Override
			public void onKeyboardChange(int w, int h, int oldw, int oldh) {
				// oldh < h means the layout grew, that is, the keyboard closed. The bottom bar
				// then collapses unless the face button caused the change. The flag is reset on
				// every call.
				if (oldh < h && !touchFaceBtn) {
					closeBottom();
				}
				touchFaceBtn = false;
			}
		});

		// The dialog's content string is the chosen reward amount. It is kept in pri and sent by
		// request type 7, or the user is sent to login first when not logged in.
		enjoyPlaying = new EnjoyPlayingDialog(this);
		enjoyPlaying.setClickListener(new EnjoyPlayingDialog.PayClickListener() {

			@Override
			public void OnClick(String content) {
				pri = content;
				if (TextUtils.isEmpty(userId)) {
					isShared = true;
					IntentUtil.goLogin(VideoPlayActivity.this,id, price,inviteCode);
				} else {
					enjoyPlayingRequest(pri);
					enjoyPlaying.close();
				}

			}
		});

	}

	@SuppressWarnings("deprecation")
	private void payConfirm() {
		ExitLoginDialogUtil mExitLoginDialogUtil = new ExitLoginDialogUtil(this, "确定支付"+price+"个巧豆");
		mExitLoginDialogUtil.setResult(new ExitLoginDialogUtil.DoConfirm() {
			@Override
			public void result() {
				payRequest();
			}
		});
		mExitLoginDialogUtil.show();
	}
	
	/**
	 * Request type 6; its result sets inputCodeOk. courseInfo is left unchanged.
	 */
	private void inputCode(String code){
		SignParam sp = new SignParam();
		sp.put("method", "les.judgeinvitationcode");
		sp.put("inviteCode", code);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 6, true);
	}

	/**
	 * Request type 4. Success, or an already-purchased reply, continues with checkStudy and then
	 * nextPlay.
	 */
	private void payRequest() {
		SignParam sp = new SignParam();
		sp.put("method", "les.buyLesson");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 4, true);
		courseInfo = false;
	}
	
	private EnjoyPlayingDialog enjoyPlaying = null;

	/**
	 * Request type 7, sending the amount chosen in the reward dialog.
	 */
	private void enjoyPlayingRequest(String pri) {
		SignParam sp = new SignParam();
		sp.put("method", "les.rewardLesson");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		sp.put("price",pri);
		doRequest(sp.getParams(), null, 7, true);
		courseInfo = false;
	}

	/**
	 * Request type 3; success continues with nextPlay.
	 */
	private void join() {
		SignParam sp = new SignParam();
		sp.put("method", "les.study");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 3, true);
		courseInfo = false;
	}

	@ViewInject(R.id.ivFullScreen)
	private ImageView ivFullScreen;

	@ViewInject(R.id.lvKnowlegePoint)
	private ListView lvKnowlegePoint;
	@ViewInject(R.id.ivPointIndex)
	private ImageView ivPointIndex;
	@ViewInject(R.id.ivFuJian)
	private ImageView ivFuJian;

	@ViewInject(R.id.ivEnjoyPlaying)
	private ImageView ivEnjoyPlaying;
	private KnowlegeTitleAdapter titleAdapter = null;

	/**
	 * Registers five receivers: knowledge events, login, public events, face picks and the system
	 * close-dialogs broadcast. onDestroy unregisters all of them.
	 */
	private void initReceiver() {
		mKnowlegeReceiver = new KnowlegeReceiver();
		SendBroadUtil.registerReceiver(this, mKnowlegeReceiver,"com.talvitra.qiao.client.knowlege");

		mLoginReceiver = new LoginReceiver();
		SendBroadUtil.registerLogin(this, mLoginReceiver);
		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive() {

			@Override
			public void onReceive() {
				// userId is refreshed after login. If login started from the comment flow, the
				// comment bar opens; for a free lesson, playback continues, or the invite-code
				// dialog is shown first. Paid lessons do nothing here.
				userId = UserUtil.getUserId(VideoPlayActivity.this);
				if (isReplay) {
					openOrclose();
				} else {
					if (price == 0) {
						if(TextUtils.isEmpty(inviteCode)){
						  nextPlay();	
						}else{
							mCodeDialog.show(mTopView);
						}
					}
				}
			}
		});

		mPublicReceiver = new PublicReceiver();
		SendBroadUtil.registerPublic(this, mPublicReceiver);
		// Toggles the comment bar for logged-in users. Otherwise isReplay is set so that the login
		// broadcast opens the bar after login.
		mPublicReceiver.setOnReceive(new PublicReceiver.OnPublicReceive() {

			@Override
			public void onReceive() {
				if (!TextUtils.isEmpty(userId)) {
					openOrclose();
				} else {
					isReplay = true;
					IntentUtil.jump(VideoPlayActivity.this, LoginActivity.class);
				}
			}
		});

		mReceiver = new FaceReceiver();
		FaceUtil.registerReceiver(this, mReceiver);
		mReceiver.setOnReceiver(new FaceReceiver.FaceOnReceiver() {

			@Override
			public void onReceiver(Map data) {
				// The delete face removes three characters before the cursor when the text before
				// it ends in a face code (VerifyUtil.matchTwo), one character otherwise, and none
				// at the start. Any other face is appended as an image span.
				if (("" + data.get("imageName")).equals("face_delete")) {
					// The emptiness check uses trimmed text, so input that is only whitespace is
					// left untouched by the delete face.
					String content = etReplayContent.getText().toString().trim();
					if (!TextUtils.isEmpty(content)) {
						int index = etReplayContent.getSelectionStart();
						Editable editable = etReplayContent.getText();
						if (VerifyUtil.matchTwo(editable.subSequence(0, index).toString())) {
							editable.delete(index - 3, index);
						} else if (index > 0) {
							editable.delete(index - 1, index);
						}
					}
				} else {
					etReplayContent.append(ExpressionUtil.setFace(VideoPlayActivity.this, data));
				}
			}
		});

		// This broadcast carries a "reason" extra that HomeKeyReceiver checks for the home key.
		registerReceiver(HomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Opening shows the keyboard and focuses the input; closing collapses the bar and hides the
	 * keyboard.
	 */
	private void openOrclose() {
		if (expanded) {
			closeBottom();
			SoftInputUtil.hideInputMethod(this, llBottom);
		} else {
			openBottom();
			keyBoard();
			etReplayContent.setFocusable(true);
			etReplayContent.setFocusableInTouchMode(true);
			etReplayContent.requestFocus();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// In landscape, fullscreen and no-limits flags are set and height and width are read
		// crosswise, height from getWidthInPx and width from getHeightInPx. Portrait clears the
		// flags and restores the pairing used in initViews.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			height = DensityUtil.getWidthInPx(VideoPlayActivity.this);
			width = DensityUtil.getHeightInPx(VideoPlayActivity.this);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			width = DensityUtil.getWidthInPx(VideoPlayActivity.this);
			height = DensityUtil.getHeightInPx(VideoPlayActivity.this);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Seek target in milliseconds for onPrepared. It is applied only when it is not 0.
	 */
	private int playTime;

	/**
	 * A close-dialogs broadcast whose reason is "homekey" saves the position through saveTemp, so
	 * onResume resumes from it.
	 */
	private BroadcastReceiver HomeKeyReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					saveTemp();
				}
			}

		}
	};

	/**
	 * Set by saveTemp and consumed once by onResume.
	 */
	private boolean isHomeKey = false;

	private boolean isShared = false;

	/**
	 * Resumes a saved position once. For example, tempPosition 30000 with a duration of 120000
	 * gives progress 30000 * 100 / 120000 = 25.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isHomeKey) {
			pbVideo.setVisibility(View.VISIBLE);
			isHomeKey = false;
			mVideo.seekTo(tempPosition);
			int progress = tempPosition * 100 / mVideo.getDuration();
			mSeekBar.setProgress(progress);
			videoPlay();
		}
	}

	/**
	 * Playback always pauses. The position is saved only when isShared marks a jump to another
	 * screen, and the flag is reset so that it applies once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		videoPause();
		if (isShared) {
			isShared = false;
			saveTemp();
		}
	}

	/**
	 * The timer and pending handler messages are stopped before the receivers are unregistered, so
	 * no tick reaches the views after this point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (timer != null) {
				timer.cancel();
			}
			mHandler.removeCallbacksAndMessages(null);
			unregisterReceiver(mKnowlegeReceiver);
			unregisterReceiver(mLoginReceiver);
			unregisterReceiver(mPublicReceiver);
			unregisterReceiver(mReceiver);
			unregisterReceiver(HomeKeyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * 快退
	 * 
	 * @param delataX
	 */
	private void backward(float delataX) {
		int current = mVideo.getCurrentPosition();
		int backwardTime = (int) (delataX / width * mVideo.getDuration());
		int currentTime = current - backwardTime;
		mVideo.seekTo(currentTime);
		mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(currentTime));
		videoPlay();
	}

	/**
	 * Mirror of backward. The accumulated horizontal drag, as a fraction of width, times the
	 * duration is added to the current position.
	 */
	private void forward(float delataX) {
		int current = mVideo.getCurrentPosition();
		int forwardTime = (int) (delataX / width * mVideo.getDuration());
		int currentTime = current + forwardTime;
		mVideo.seekTo(currentTime);
		mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(currentTime));
		videoPlay();
	}

	/**
	 * posTime is in seconds. For example, 45 seeks to 45000ms and sets progress to 45000 * 100 /
	 * duration. Playback starts only if it was paused.
	 */
	private void posTimeToPlay(int posTime) {
		mVideo.seekTo(posTime * 1000);
		mSeekBar.setProgress(posTime * 1000 * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(posTime * 1000));
		if (!mVideo.isPlaying()) {
			videoPlay();
		}
	}

	/**
	 * Same as posTimeToPlay, but posTime is already in milliseconds.
	 */
	private void posMillisToPlay(int posTime) {
		mVideo.seekTo(posTime);
		mSeekBar.setProgress(posTime * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(posTime));
		if (!mVideo.isPlaying()) {
			videoPlay();
		}
	}

	/**
	 * 暗
	 * 
	 * @param delatY
	 */
	private void lightDown(float delatY) {
		// Scaled so that a drag of one third of the height covers the full 0 to 255 range. For
		// example, 64px on a 1920px height gives (int)(64 / 1920 * 765) = 25 steps darker.
		int down = (int) (delatY / height * 255 * 3);
		int transformatLight = LightnessController
				.getLightness(VideoPlayActivity.this) - down;
		LightnessController.setLightness(VideoPlayActivity.this, transformatLight);
	}

	/**
	 * 亮
	 * 
	 * @param delatY
	 */
	private void lightUp(float delatY) {
		// Same scaling as lightDown, added instead of subtracted.
		int up = (int) (delatY / height * 255 * 3);
		int transformatLight = LightnessController
				.getLightness(VideoPlayActivity.this) + up;
		LightnessController.setLightness(VideoPlayActivity.this, transformatLight);
	}

	/**
	 * Request type 5, sent after a purchase succeeds or is already held; success continues with
	 * nextPlay.
	 */
	private void checkStudy() {
		SignParam sp = new SignParam();
		sp.put("method", "les.checkstudy");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 5, true);
		courseInfo = false;
	}

	/**
	 * 播放视频
	 */

	private void playVideo() {
		// Source choice: with a preview, users who are not logged in or not studying get the
		// preview URL and everyone else gets the full URL; without a preview, the full URL is
		// always set. isPlayContent records which one is loaded.
		if(hasOverview){
			if(TextUtils.isEmpty(userId)|| !isStudy){
				mVideo.setVideoPath(videoOverView);
				isPlayContent = false;
			}else{
				mVideo.setVideoPath(videoUrl);
				isPlayContent = true;
			}
		}else{
			mVideo.setVideoPath(videoUrl);
			isPlayContent = true;
		}
		mVideo.requestFocus();
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Sizes the video to the portrait container params captured in initViews.
				mVideo.setVideoWidth(rootParams.width);
				mVideo.setVideoHeight(rootParams.height);
				
				if(playTime!=0) mVideo.seekTo(playTime);//滑动时候滚回原来才播放的时间点播放 
				mHandler.removeCallbacks(hideRunnable);
				// Controls auto-hide 6 seconds after preparation.
				mHandler.postDelayed(hideRunnable, 6000);
				mDurationTime.setText(UnitUtil.formatTime(mVideo.getDuration()));
				// Any earlier timer is cancelled before a new one starts, so one timer at most
				// posts ticks. The TimerTask runs off the main thread, so it only posts message 1
				// to mHandler.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 0, 1000);
				pbVideo.setVisibility(View.GONE);
			}

		});
		
		// When NetWorkUtil.getNetWorkType reports 0, the no_wifi_hint string is shown as a toast.
		if (NetWorkUtil.getNetWorkType(this) == 0) {
			ToastUtil.show(this,  getResources().getString(R.string.no_wifi_hint));
		}
		

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlay.setImageResource(R.drawable.video_btn_down);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
				if(hasOverview){
					// When the preview ends, tempPosition becomes its duration in milliseconds, so
					// after joining, nextPlay starts the full video where the preview stopped. For
					// example, a 60000ms preview resumes at 60000.
					tempPosition = mVideo.getDuration();
					isLoginFromKownlege = false;
					if (TextUtils.isEmpty(userId) || !isStudy) {
						joinStudy();
					}	
				}
				
				// Any completion for a logged-in user sets isEnd, which stops further exercise
				// prompts.
				if(!TextUtils.isEmpty(userId)) isEnd =true;
			}
		});

		mVideo.setOnTouchListener(mTouchListener);
		
		// Without a preview, users who are not logged in or not studying get only the join prompt,
		// in the form matching the orientation, and nothing is started; entitled users start
		// playing at once.
		if(!hasOverview){
			if(TextUtils.isEmpty(userId) || !isStudy){
				//判断横竖屏
				if(isOrientation){
					mJoinStudyUitl.showFull(VideoPlayActivity.this,
					mTopView, videoName,price,inviteCode);
                      isShowFull =true;
				}else{
					mJoinStudyUitl.show(VideoPlayActivity.this,
							mTopView, videoName,price,inviteCode);
					isShowFull =false;
				}
				
			}else{
				videoPlay();
			}	
		}else{
			videoPlay();
		}	
	}
	
	/**
	 * Marks the user as studying, saves that flag, broadcasts a profile update and closes the
	 * prompt, then loads the full URL and seeks to tempPosition in the unit its flags indicate.
	 */
	private void nextPlay(){
		isStudy = true;
		SharedPreUtil.setStutyNew(VideoPlayActivity.this, isStudy);
		SendBroadUtil.sendUpdatePerson(VideoPlayActivity.this, 0, "");
		mJoinStudyUitl.close();
		pbVideo.setVisibility(View.VISIBLE);
		mVideo.setVideoPath(videoUrl);
		isPlayContent = true;
		if (isLoginFromKownlege) {
			// A jump stored by tempDatas is in seconds, so it goes through posTimeToPlay, which
			// multiplies by 1000. Positions stored by a seek-bar drag or by the end of the preview
			// are already in milliseconds, so they go through posMillisToPlay.
			posTimeToPlay(tempPosition);
		} else if (isUserChange) {
			posMillisToPlay(tempPosition);
		} else {
			posMillisToPlay(tempPosition);
		}
	}
	
	/**
	 * Pending resume position. It is in seconds when isLoginFromKownlege is true and in
	 * milliseconds otherwise.
	 */
	private int tempPosition = 0;
	
	// ticks once a second from the last prepare until the next one or destroy
	private Timer timer = null;
	
	/**
	 * True when tempPosition came from a knowledge-section jump and is in seconds.
	 */
	private boolean isLoginFromKownlege = false;
	
	/**
	 * True when tempPosition came from a seek-bar drag made before the user was entitled.
	 */
	private boolean isUserChange = false;
	
	/**
	 * Whether the join prompt was last shown fullscreen. Leaving landscape reopens it in portrait
	 * form when this is set.
	 */
	private boolean isShowFull = false;
	
	/**
	 * Shows the join prompt in the form matching the orientation and pauses playback.
	 */
	private void joinStudy(){
		if(isOrientation){
			mJoinStudyUitl.showFull(VideoPlayActivity.this,
			mTopView, videoName,price,inviteCode);
              isShowFull =true;
		}else{
			mJoinStudyUitl.show(VideoPlayActivity.this,
					mTopView, videoName,price,inviteCode);
			isShowFull =false;
		}
		videoPause();
	}

	private String videoName = null;

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// While the thumb is dragged, auto-hide is cancelled, and it is scheduled again for 6
		// seconds after release.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mHandler.postDelayed(hideRunnable, 6000);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is a percentage. For example, 40 on a 150000ms video gives 60000ms. On full
			// content the user must be logged in and studying; otherwise the prompt is shown and
			// the target is kept for nextPlay. The preview can always be sought.
			if (fromUser) {
				if (isPlayContent) {
					int time = mVideo.getDuration() * progress / 100;
					if (!TextUtils.isEmpty(userId) && isStudy) {
						mVideo.seekTo(time);
					} else {
						joinStudy();
						tempPosition = time;
						isUserChange = true;
						isLoginFromKownlege = false;
					}
				} else {
					int time = mVideo.getDuration() * progress / 100;
					mVideo.seekTo(time);
				}
			}
		}
	};

	/**
	 * Message 1 comes from the timer every second; message 2 toggles the controls.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A position of 0 is treated as not started, so the labels are reset.
				if (mVideo.getCurrentPosition() > 0) {
					mPlayTime.setText(UnitUtil.formatTime(mVideo.getCurrentPosition()));
					int progress = mVideo.getCurrentPosition() * 100
							/ mVideo.getDuration();
					mSeekBar.setProgress(progress);
					pbVideo.setVisibility(View.GONE);
					boolean isShow = true;
					// Section bounds are truncated to whole seconds and compared with the current
					// second. For example, start 12.7 becomes 12, and a position of 12345ms
					// becomes 12, which matches. Every matching section broadcasts its index, and
					// the list highlight changes only when the index differs from toPosition.
					for (int i = 0; i < posSize; i++) {
						Map posData = posDatas.get(i);
						double startPosition = UnitUtil.toDouble(posData
								.get("startPosition") + "");
						double endPosition = UnitUtil.toDouble(posData
								.get("endPosition") + "");
						int start = (int) startPosition;
						int end = (int) endPosition;
						// 实现知识点滚动
						int current = mVideo.getCurrentPosition();
						current = current / 1000;
						if (current >= start && current <= end) {
							SendBroadUtil.sendKnowlege(VideoPlayActivity.this, i,null);
							if (titleAdapter != null) {
								if(toPosition!=i){
								titleAdapter.updateItem(i,false);
								toPosition = i;
								}
							}
						}
						// In the second a section starts, its first exercise is stored, and the
						// top prompt is shown once per tick unless isEnd is set.
						if (start == current) {
							if (posData.containsKey("exercises")) {
								List<Map> xiTiList = ResultUitl
										.getJSONArrayLists(posData.get("exercises")	+ "");
								if (xiTiList != null && xiTiList.size() > 0) {
									xiTiDatas = xiTiList.get(0);
									if(!isEnd && isShow){
									showTopView();
									isShow = false;
									}
								}
							}
						}

					}
					// Within the last 100ms, the time label and seek bar are reset.
					if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}
				} else {
					mPlayTime.setText("00:00");
					mSeekBar.setProgress(0);
				}
				break;
			case 2:
				showOrHide();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Posted with a 6-second delay; it toggles the controls, which hides them when they are
	 * showing.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showOrHide();
		}
	};

	/**
	 * Cleared when the finger ends further than threshold from its down point. It is reset to true
	 * after each ACTION_UP.
	 */
	private boolean isClick = true;

	/**
	 * Horizontal drag distance summed across move steps; ACTION_UP applies it and then resets it.
	 */
	private float tempMove = 0;

	private boolean isMove = false;
	/**
	 * Each move step is classed by threshold: both axes over it go to the larger axis, vertical
	 * only means brightness, horizontal only means seeking. Steps under threshold on both axes
	 * leave the last position unchanged, so small moves add up until they pass it. All events are
	 * consumed.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				boolean isAdjustLight = false;

				if (absDeltaX > threshold && absDeltaY > threshold) {
					if (absDeltaX < absDeltaY) {
						isAdjustLight = true;
					} else {
						isAdjustLight = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					isAdjustLight = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					isAdjustLight = false;
				} else {
					break;
				}
				if (isAdjustLight) {
					// Brightness responds only on the left half of the screen; vertical drags on
					// the right half do nothing.
					if (x < width / 2) {
						if (deltaY > 0) {
							lightDown(absDeltaY);
						} else if (deltaY < 0) {
							lightUp(absDeltaY);
						}
					}
				} else {
					// Absolute distances are summed while the direction comes from the latest
					// step. So 100px right then 40px left seeks back 140px' worth.
					tempMove = tempMove + absDeltaX;
					isMove = true;
					if (deltaX > 0) {
						isForward = true;
					} else if (deltaX < 0) {
						isForward = false;
					}
				}
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
				if (isMove) {
					if (isForward) {
						forward(tempMove);
					} else {
						backward(tempMove);
					}
					isMove = false;
					tempMove = 0;
				}
				float endX = event.getX();
				float endY = event.getY();
				if (Math.abs(endX - startX) > threshold
						|| Math.abs(endY - startY) > threshold) {
					isClick = false;
				}
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;
				// A tap toggles the controls and also closes the keyboard, the comment bar and the
				// face picker.
				if (isClick) {
					showOrHide();
					touch(mVideo);
				}
				isClick = true;
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Both play helpers keep the play button icon in step with the player state.
	 */
	private void videoPlay() {
		mVideo.start();
		mPlay.setImageResource(R.drawable.video_btn_on);
	}

	private void videoPause() {
		mVideo.pause();
		mPlay.setImageResource(R.drawable.video_btn_down);
	}

	/**
	 * 隐藏
	 */
	private void hideFullTitleView() {
		// Animates the title out only when it is visible, but always collapses the section list.
		if (titleLayout.getVisibility() == View.VISIBLE) {
			titleLayout.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					titleLayout.setVisibility(View.GONE);
				}
			});
			titleLayout.startAnimation(animation);
		}
		lvKnowlegePoint.setVisibility(View.GONE);
		ivPointIndex.setImageResource(R.drawable.title_icon_down);
	}

	/**
	 * 显示
	 */
	private void showFullTitleView() {
		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.option_entry_from_top);
		titleLayout.startAnimation(animation);
	}

	/**
	 * Shows the exercise prompt; tapping it opens WorkBookActivity with xiTiDatas.
	 */
	private void showTopView() {
		mTopView.setVisibility(View.VISIBLE);
		mTopView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.option_entry_from_top);
		mTopView.startAnimation(animation);
	}

	private void hideTopView() {
		mTopView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.option_leave_from_bottom);
		animation.setAnimationListener(new AnimationImp() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				mTopView.setVisibility(View.GONE);
			}
		});
		mTopView.startAnimation(animation);
	}

	/**
	 * Toggles the bottom controls, and in landscape the title bar too. Showing them reschedules
	 * the auto-hide, so they disappear 6 seconds after the last show.
	 */
	private void showOrHide() {
		if (mBottomView.getVisibility() == View.VISIBLE) {
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.option_leave_from_bottom);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}
			});
			mBottomView.startAnimation(animation);
			if (isOrientation) {
				hideFullTitleView();
			}
		} else {
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation);
			if (isOrientation) {
				showFullTitleView();
			}
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, 6000);
		}
	}

	/**
	 * Request type 2. The bar collapses right away, before the reply; only a successful reply
	 * clears the typed text.
	 */
	private void replay(String content) {
		SignParam sp = new SignParam();
		sp.put("method", "les.comment");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		sp.put("comment", content);
		doRequest(sp.getParams(), null, 2, true);
		courseInfo = false;
		closeBottom();
		expanded = false;
		SoftInputUtil.hideInputMethod(this, btnSend);
	}

	/**
	 * Exercise data passed to WorkBookActivity. The timer sets it from a section, and a knowledge
	 * broadcast of type 0 sets it too.
	 */
	private Map xiTiDatas;

	@SuppressWarnings("static-access")
	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			Map<String, String> re = getContent(result);
			// A null or empty content map shows the no-data view instead of building the pages.
			if (re != null && re.size() > 0) {
				initViewPager(result);
			} else {
				emptyR.noDatas(rlVideoContent,getResources().getString(R.string.no_datas));
			}
			break;
		case 1:
			if (isSuccess(result)) {
				ivSomePraise.setImageResource(R.drawable.play_somepraise_ok);
				// After a successful like the button is no longer clickable.
				ivSomePraise.setClickable(false);
				ToastUtil.show(this, "点赞成功");
			} else {
				ToastUtil.show(this, "点赞失败");
			}
			break;
		case 2:
			if (isSuccess(result)) {
				SendBroadUtil.sendUpdatePerson(VideoPlayActivity.this, 0, "");
				etReplayContent.getText().clear();
				ToastUtil.show(this, "回复成功");
			} else {
				ToastUtil.show(this, "回复失败");
			}
			break;
		case 3:
			if (isSuccess(result)) {
				nextPlay();
			} else {
				ToastUtil.show(this, "加入失败");
			}
			break;
		case 4:
			Map mapPay = getContent(result);
			String message = UnitUtil.getData(mapPay, "message");
			// On a successful purchase, or a reply carrying the already-purchased message,
			// checkStudy confirms access and then nextPlay runs. The insufficient-balance message
			// opens the recharge screen.
			if (ResultUitl.isSuccess(result)) {
				checkStudy();
				ToastUtil.show(this, message);
			} else {
				ToastUtil.show(this, message);
				if ("已购买过课程".equals(message)) {
					checkStudy();
				}else if ("您的巧豆不足".equals(message)) {
					IntentUtil.jump(VideoPlayActivity.this, WXPayEntryActivity1.class);
				}
			}
			break;
		case 5:
			if (isSuccess(result)) {
				nextPlay();
			} else {
				ToastUtil.show(this, "加入失败");
			}
			break;
		case 6:
			// Only records whether the code was accepted; joining waits for the next tap on the
			// join prompt.
			if (isSuccess(result)) {
				inputCodeOk = true;
			}else{
				inputCodeOk = false;
				ToastUtil.show(this, UnitUtil.getData(getContent(result), "message"));
			}
			break;
		case 7:
			Map map7 = getContent(result);
			String message7 = UnitUtil.getData(map7, "message");
			ToastUtil.show(this, message7);
			// The reward reply's message is always shown; on failure with the insufficient-balance
			// message, the recharge screen opens.
			if (!ResultUitl.isSuccess(result)) {
				if ("您的巧豆不足".equals(message7)) {
					IntentUtil.jump(VideoPlayActivity.this, WXPayEntryActivity1.class);
				}
			}
			break;
           default:
			break;
		}
	}
	
	/**
	 * Index of the section last highlighted in the list. It starts at -1 so the first match always
	 * updates.
	 */
	private int toPosition = -1;
	
	private String pri = null;
	
	/**
	 * Read from the teacher part of the detail response. When non-empty, free joins require an
	 * accepted code.
	 */
	private String inviteCode = null;
	
	/**
	 * Set by request type 6; the join listener checks it.
	 */
	private boolean inputCodeOk = false;
	
	/**
	 * Listener with empty callbacks, so the hide animations override only onAnimationEnd.
	 */
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Back in landscape returns to portrait and consumes the key, reopening a fullscreen join
		// prompt in portrait form as the video back arrow does. In portrait it finishes the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			if (isOrientation) {
				setPortrait();
				if (isShowFull &&!TextUtils.isEmpty(userId)&&!isStudy) {
					mJoinStudyUitl.close();
					mJoinStudyUitl.show(VideoPlayActivity.this,mTopView, videoName,price,inviteCode);
				}
				flag = true;
			}else{
				finish();
				flag = super.onKeyDown(keyCode, event);
			}	
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Hides the comment bar and the face picker and stretches both the video and its container to
	 * the parent on all four sides.
	 */
	private void setLandscape() {
		rlBottom.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isOrientation = true;
		ivFullScreen.setBackgroundResource(R.drawable.small_screen);
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mVideo.setLayoutParams(par);
		rlVideoView.setLayoutParams(par);
		faceLayout.setVisibility(View.GONE);
	}

	/**
	 * Restores the portrait layout from rootParams, hides the title bar and the section list, and
	 * shows the comment bar and the face picker again.
	 */
	private void setPortrait() {
		rlBottom.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isOrientation = false;
		ivFullScreen.setBackgroundResource(R.drawable.full_screen);
		mVideo.setLayoutParams(rootParams);
		rlVideoView.setLayoutParams(rootParams);

		hideFullTitleView();
		faceLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Only a failed detail request, marked by courseInfo, replaces the content with the
		// failure view; other request failures are not shown here.
		if (courseInfo) {
			emptyR.failure(rlVideoContent,msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		if (courseInfo) {
		emptyR.failure(rlVideoContent,msg);
		}
	}

	private void saveTemp() {
		isHomeKey = true;
		// Stored in milliseconds, and isLoginFromKownlege is cleared so that nextPlay treats it as
		// milliseconds.
		tempPosition = mVideo.getCurrentPosition();
		isLoginFromKownlege = false;
		DebugLog.LOGI("播放页：KEYCODE_HOME isHomeKey:" + isHomeKey + "tempPosition:" + tempPosition);
	}

	/**
	 * Handles knowledge events whose map is under "en", with "method" 0 for an exercise and 1 for
	 * a section jump. Users who are not logged in or not studying get the join prompt, and a jump
	 * is kept for after joining.
	 */
	private class KnowlegeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.talvitra.qiao.client.knowlege")) {
				Map map = (Map) intent.getExtras().get("en");
				int knowlegeType = (Integer) map.get("method");
				if (TextUtils.isEmpty(userId)) {
					joinStudy();
				    tempDatas(map, knowlegeType);
				} else {
					if (isStudy) {
						doKnowlege(map, knowlegeType);
					}else{
						joinStudy();
						tempDatas(map, knowlegeType);
					}
				}
			}
		}

		/**
		 * Keeps a section jump for nextPlay. For example, startPosition "75.6" becomes 75 seconds,
		 * flagged by isLoginFromKownlege.
		 */
		private void tempDatas(Map map, int knowlegeType) {
			switch (knowlegeType) {
			case 1:
				String startPosition = map.get("startPosition") + "";
				double startPos = Double.valueOf(startPosition);
				int posTime = (int) startPos;
				isLoginFromKownlege = true;
				tempPosition = posTime;
				break;
			default:
				break;
			}
		}

		/**
		 * Type 0 opens the workbook with the given exercise and sets isShared so the position is
		 * restored; type 1 shows the spinner and jumps to the section start in seconds.
		 */
		private void doKnowlege(Map map, int knowlegeType) {
			switch (knowlegeType) {
			case 0:
				xiTiDatas = map;
				hideTopView();
				IntentUtil.jump(VideoPlayActivity.this, WorkBookActivity.class,	xiTiDatas);
				isShared = true;
				break;
			case 1:
				pbVideo.setVisibility(View.VISIBLE);
				String startPosition = map.get("startPosition") + "";
				double startPos = Double.valueOf(startPosition);
				int posTime = (int) startPos;
				posTimeToPlay(posTime);
				break;
			default:
				break;
			}
		}

	}

}
