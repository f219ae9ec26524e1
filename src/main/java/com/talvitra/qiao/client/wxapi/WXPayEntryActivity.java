/*
 * Plays one lesson video, either a preview or the full stream, with tabbed lesson pages, a comment
 * bar with an emoji panel, touch gestures for brightness and seeking, and course purchase or
 * reward payment through Alipay or WeChat. initViews reads the lesson key from the intent, builds
 * both video addresses and sends the detail request. OnHttpTaskComplete then routes each response
 * by its request type code: type 0 builds the pages and starts playback, types 3 and 5 switch to
 * the full video through nextPlay, and type 4 starts a payment. A Timer posts message 1 to
 * mHandler every second, which moves the seek bar and tracks which knowledge section is playing.
 * The fields userId, isStudy, price, inviteCode, tempPosition and isLoginFromKownlege are shared
 * by the dialogs, receivers and callbacks, and together decide whether the full video plays and
 * where it resumes after login, joining or paying.
 */
package com.talvitra.qiao.client.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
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

import com.alipay.sdk.app.PayTask;
import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.KnowlegeTitleAdapter;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.pay.PayResult;
import com.talvitra.qiao.client.pay.SignUtils;
import com.talvitra.qiao.client.payweixin.Util;
import com.talvitra.qiao.client.payweixin.WeiXinSignUtils;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.teacher.HaveStudentsFragment;
import com.talvitra.qiao.client.utils.DebugLog;
import com.talvitra.qiao.client.utils.EnjoyPlayingDialog;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.FaceReceiver;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.InputCodeDialog;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.JoinStudyUitl;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.PayDialog;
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
import com.talvitra.qiao.client.videoplay.AttachmentActivity;
import com.talvitra.qiao.client.videoplay.DensityUtil;
import com.talvitra.qiao.client.videoplay.FullScreenVideoView;
import com.talvitra.qiao.client.videoplay.GoodsFragment;
import com.talvitra.qiao.client.videoplay.KnowlegeFragment;
import com.talvitra.qiao.client.videoplay.LightnessController;
import com.talvitra.qiao.client.videoplay.VideoCommentsFragment;
import com.talvitra.qiao.client.videoplay.WorkBookActivity;
import com.talvitra.qiao.client.widget.CustomRelativeLayout;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放页面
 */
public class WXPayEntryActivity extends RootActivity implements IWXAPIEventHandler {

	/**
	 * Both addresses are rebuilt from id by setVideoUrl. playVideo loads videoOverView for the
	 * preview and videoUrl for the full lesson.
	 */
	private String videoOverView = null;
	private String videoUrl = null;
	/**
	 * True while setLandscape has forced landscape. It picks the full-screen join dialog and makes
	 * the back key and back arrow return to portrait instead of leaving.
	 */
	private boolean isOrientation = false;

	/**
	 * Milliseconds the control bar stays up before hideRunnable toggles it: 6 × 1000 = 6000.
	 */
	private static final int HIDE_TIME = 6 * 1000;
	/**
	 * Screen size in pixels, swapped in onConfigurationChanged for landscape. Brightness swipes
	 * divide by height and seek swipes divide by width.
	 */
	private float height;
	private float width;
	private Resources mResources = null;

	/**
	 * Starts as the "mapkey" extra. When the activity is opened with a notify key it holds a seqno
	 * until the detail response supplies the real lesson id.
	 */
	private String id = null;

	// 接受知识点的广播接收器
	private KnowlegeReceiver mKnowlegeReceiver = null;
	// 接受登陆成功的广播接收器
	private LoginReceiver mLoginReceiver = null;
	// 接受是否回复视频评论的广播接收器--未登录接受需要提供登陆的接受数据
	private PublicReceiver mPublicReceiver = null;
	// 接收表情选择的广播接收器
	private FaceReceiver mReceiver = null;

	/**
	 * Exercise map handed to WorkBookActivity. It is the first exercise of the section that starts
	 * at the current second, or the map carried by a knowledge broadcast.
	 */
	private Map xiTiDatas;

	/**
	 * Whether the comment bar llBottom is shown. openBottom and closeBottom keep this flag in step
	 * with the view.
	 */
	private boolean expanded = false;
	private boolean isFaces = false;
	/**
	 * Set when a comment reply needed a login first, so the login receiver opens the comment bar
	 * once login succeeds.
	 */
	private boolean isReplay = false;
	/**
	 * From the detail response; false means the lesson has no preview and unentitled users get the
	 * join dialog instead of playback.
	 */
	private boolean hasOverview = true;
	/**
	 * True once the full video path is loaded. The seek bar and onResume check it to decide
	 * whether entitlement is required.
	 */
	private boolean isPlayContent = false;

	/**
	 * Lesson map from the detail response; it stays null until a type 0 response with content
	 * arrives.
	 */
	private Map lesson = null;

	@ViewInject(R.id.videoview)
	private FullScreenVideoView mVideo;

	// top
	@ViewInject(R.id.tvVideoTitle)
	private TextView tvVideoTitle;
	@ViewInject(R.id.ivEnjoyPlaying)
	private ImageView ivEnjoyPlaying;
	@ViewInject(R.id.ivSomePraise)
	private ImageView ivSomePraise;

	// 知识点信息
	private List<Map> posDatas = null;

	/**
	 * Cached section count. It stays 0 when the lesson has no sections, so the per-second loop in
	 * mHandler does nothing.
	 */
	private int posSize = 0;

	// 视频播放结束标志
	private boolean isEnd = false;
	// 标志是否是观看课程--课程播放区--否代表试看结束
	private boolean isStudy = false;

	// 播发开始的时间
	private int playTime;
	// 全屏--半屏显示区域
	private RelativeLayout.LayoutParams rootParams = null;

	/**
	 * Empty when no user is logged in; most entitlement checks test it with TextUtils.isEmpty. The
	 * login receiver refreshes it.
	 */
	private String userId;
	@ViewInject(R.id.titleLayout)
	private RelativeLayout titleLayout;
	// 底部评论区域
	@ViewInject(R.id.llBottom)
	private LinearLayout llBottom;
	// 标志是否点击图标切换键盘
	private boolean touchFaceBtn = false;

	/**
	 * Buffering spinner, shown before seeks and source switches and hidden by the first tick that
	 * reports a position above zero.
	 */
	@ViewInject(R.id.pbVideo)
	private ProgressBar pbVideo;

	@ViewInject(R.id.ivFuJian)
	private ImageView ivFuJian;

	/**
	 * Emoji pages 0–3; rb0 to rb3 mirror the selected page.
	 */
	@ViewInject(R.id.vpFaceDialog)
	private ViewPager vpFaceDialog;
	@ViewInject(R.id.tvDetail)
	private TextView tvDetail;
	@ViewInject(R.id.tvComments)
	private TextView tvComments;
	@ViewInject(R.id.tvKnowledgePoint)
	private TextView tvKnowledgePoint;
	@ViewInject(R.id.tvGoods)
	private TextView tvGoods;

	@ViewInject(R.id.rlBack)
	private RelativeLayout rlBack;
	@ViewInject(R.id.faceLayout)
	private RelativeLayout faceLayout;
	@ViewInject(R.id.rlBottom)
	private CustomRelativeLayout rlBottom;
	@ViewInject(R.id.etReplayContent)
	private EditText etReplayContent;
	@ViewInject(R.id.btnFace)
	private ImageView btnFace;
	@ViewInject(R.id.btnSend)
	private ImageView btnSend;

	/**
	 * Its first layout params are captured as rootParams in initViews and restored by setPortrait.
	 */
	@ViewInject(R.id.rlVideoView)
	private RelativeLayout rlVideoView;
	@ViewInject(R.id.rlVideoContent)
	private RelativeLayout rlVideoContent;
	/**
	 * Shows the loading, empty or failure state over rlVideoContent and is completed once the
	 * detail response succeeds.
	 */
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	
	///////////// 知识点
	@ViewInject(R.id.ivPointIndex)
	private ImageView ivPointIndex;
	@ViewInject(R.id.lvKnowlegePoint)
	private ListView lvKnowlegePoint;
	private String videoName=null;
	/**
	 * Position to resume at. Its unit varies: milliseconds from saveTemp, the seek bar or video
	 * completion, and seconds from a knowledge broadcast; isLoginFromKownlege records which.
	 */
	private int tempPosition=0;
	
	/**
	 * True when tempPosition holds seconds, from a knowledge point, so nextPlay seeks with
	 * posTimeToPlay instead of posMillisToPlay.
	 */
	private boolean isLoginFromKownlege=false;
	
	/**
	 * Page indicators for vpFaceDialog, checked by its page listener.
	 */
	@ViewInject(R.id.rb0)
	private RadioButton rb0;
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.rb3)
	private RadioButton rb3;
	
	/**
	 * Underlines under the four tabs; exactly one is visible after any setDetail, setComments,
	 * setKnowlges or setGoods call.
	 */
	@ViewInject(R.id.vDetail)
	private View vDetail;
	@ViewInject(R.id.vComments)
	private View vComments;
	@ViewInject(R.id.vKnowledgePoint)
	private View vKnowledgePoint;
	@ViewInject(R.id.vGoods)
	private View vGoods;

	/*** 屏蔽home键监听所需要的变量 */
	// 是否是home键退出返回后
	private boolean isHomeKey = false;
	/**
	 * Progress dialog shown while the WeChat prepay request runs; GetPrepayIdTask dismisses it
	 * when the request finishes.
	 */
	public ProgressDialog dialog;

	/**
	 * WeChat API handle bound to this activity. It is registered in setView and registered again
	 * before each payment request.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

	
	// 点击分享
	private boolean isShared = false;

	// 是否以全屏方式显示加入学习窗口
	private boolean isShowFull = false;

	/**
	 * Registers the WeChat app and passes the launching intent to the SDK, so a payment response
	 * carried by that intent is dispatched to onResp.
	 */
	@Override
	public void setView() {
		setContentView(R.layout.activity_videoplay);
		msgApi.registerApp("YOUR_WX_APP_ID");
        msgApi.handleIntent(getIntent(), this);
	}

	@Override
	public void initDatas() {
		initViews();
	}

	/**
	 * Sends the detail request as type 0. Its response drives initViewPager, or the empty view
	 * when it carries no content.
	 */
	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.detail");
		sp.put("userid", userId);
		// The key name depends on notify: with no notify extra id is sent as lessonId, otherwise
		// as seqno.
		sp.put(TextUtils.isEmpty(notify) ? "lessonId" : "seqno", id);
		doRequest(sp.getParams(), null, 0, false);
		
		// Only the detail request leaves courseInfo true, so only its network errors replace the
		// page content with the failure view.
		courseInfo=true;
	}

	/**
	 * Exercise prompt bar; it is also the anchor view for the join, pay and invitation code
	 * dialogs.
	 */
	@ViewInject(R.id.top_layout)
	private View mTopView;
	/**
	 * Playback controls bar, toggled with animations by showOrHide.
	 */
	@ViewInject(R.id.bottom_layout)
	private View mBottomView;
	@ViewInject(R.id.seekbar)
	private SeekBar mSeekBar;
	@ViewInject(R.id.total_time)
	private TextView mDurationTime;
	@ViewInject(R.id.play_btn)
	private ImageView mPlay;
	@ViewInject(R.id.play_time)
	private TextView mPlayTime;

	// 聊天表情
	private void initFaces() {

		// Four emoji pages whose indexes 0–3 match rb0 to rb3.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new FaceDialogFragment(0));
		fragments.add(new FaceDialogFragment(1));
		fragments.add(new FaceDialogFragment(2));
		fragments.add(new FaceDialogFragment(3));
		vpFaceDialog.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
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
		
		// Touching the input closes the emoji panel so it and the keyboard never show together.
		// Returning false lets the EditText still take focus and place the cursor.
		etReplayContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(isFaces){
					closeFace();
				}
				return false;
			}
		});
		
	}
	
	//详情
	private void initViewPager(String result){
		
		// Replaces the loading state with the real content area.
		emptyR.complete(rlVideoContent);
		
		lesson = ResultUitl.getLesson(result);
		inviteCode = UnitUtil.getData(ResultUitl.getTearcher(result),"invitecode");
		videoName=""+lesson.get("name");
		tvVideoTitle.setText(videoName);
		imageUrl=""+lesson.get("thumbnailview");
		// Parsed course price; a value above zero routes the join action to the pay dialog.
		price=UnitUtil.getCoursePrice(""+lesson.get("price"));
		
		// When opened with a notify key, id was a seqno. It is swapped for the lesson id and both
		// URLs are rebuilt before playVideo reads them.
		if(!TextUtils.isEmpty(notify)){
			id=lesson.get("id")+"";
			setVideoUrl();
		}
		
		// Both flags must be set before playVideo, which picks the preview or full path from them.
		isStudy = ResultUitl.getStudy(result);
		hasOverview = ResultUitl.hasOverview(result);
		
		playVideo();

		// Page indexes 0–3 must match the tab handlers: rlDetail 0, rlComments 1, rlKnowledgePoint
		// 2, rlGoods 3, and the switch below.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(0, new HaveStudentsFragment(1,result));
		fragments.add(1, new VideoCommentsFragment(lesson));
		fragments.add(2, new KnowlegeFragment(lesson));
		fragments.add(3, new GoodsFragment(0,id));
		videoPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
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
				}
				
				// Dismisses the keyboard, the comment bar and the emoji panel whenever the page
				// changes.
				touch(videoPager);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Opens on the knowledge page. The listener is attached first, so the tab highlight goes
		// through setKnowlges.
		videoPager.setCurrentItem(2);
		List<Map> attachesList = ResultUitl.getAttaches(lesson);
		// The attachment icon uses its alternate image only when the lesson has at least one
		// attachment.
		if(attachesList != null && attachesList.size() > 0){
			ivFuJian.setImageResource(R.drawable.play_accessory_new);
		}else{
			ivFuJian.setImageResource(R.drawable.play_accessory);
		}
		
		// With no sections, posSize stays 0 and titleAdapter stays null, so the tick loop and the
		// list updates skip.
		posDatas = ResultUitl.getSections(lesson);
		
		if (posDatas != null && posDatas.size() > 0) {
			posSize = posDatas.size();
			
			titleAdapter=new KnowlegeTitleAdapter(this, posDatas);
			lvKnowlegePoint.setAdapter(titleAdapter);
		}
	}

	/**
	 * Colors its own tab with btn_login_nor and the other three with play_title, and shows only
	 * its own underline; the three setters below follow the same pattern.
	 */
	private void setDetail(){
		
		tvDetail.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.VISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}
	
	private void setComments(){
		
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.VISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}
	
	private void setKnowlges(){
		
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.btn_login_nor));
		tvGoods.setTextColor(mResources.getColor(R.color.play_title));
		
		vGoods.setVisibility(View.INVISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.VISIBLE);
	}
	
	private void setGoods(){
		
		tvDetail.setTextColor(mResources.getColor(R.color.play_title));
		tvComments.setTextColor(mResources.getColor(R.color.play_title));
		tvKnowledgePoint.setTextColor(mResources.getColor(R.color.play_title));
		tvGoods.setTextColor(mResources.getColor(R.color.btn_login_nor));
		
		vGoods.setVisibility(View.VISIBLE);
		vDetail.setVisibility(View.INVISIBLE);
		vComments.setVisibility(View.INVISIBLE);
		vKnowledgePoint.setVisibility(View.INVISIBLE);
	}

	// 试看视频与完整视频地址
	private void setVideoUrl() {
		// Both addresses come from the current id, so this must run again whenever id changes, as
		// initViewPager does.
		videoOverView = "http://video.example/getLessonMP4Overiew/false_" + id + ".mp4";
		videoUrl = "http://video.example/getLessonMP4/true_" + id + ".mp4";
	}

	/**
	 * Hides the soft keyboard and collapses the comment bar if it is open. The emoji panel is
	 * closed in every case.
	 */
	private void touch(View v) {
		SoftInputUtil.hideInputMethod(this, v);
		if (expanded) {
			closeBottom();
		}
		
		closeFace();
	}

	/**
	 * Shows rlBack again and also closes the emoji panel, so callers need not close it separately.
	 */
	private void closeBottom() {
		llBottom.setVisibility(View.GONE);
		expanded = false;
		rlBack.setVisibility(View.VISIBLE);
		closeFace();
	}

	/**
	 * Hides rlBack while the comment bar is up; the emoji panel is left as it is.
	 */
	private void openBottom() {
		llBottom.setVisibility(View.VISIBLE);
		expanded = true;
		rlBack.setVisibility(View.GONE);
	}

	/**
	 * Collapses the panel by setting its height to 1 px rather than changing its visibility, and
	 * restores the face icon on the button.
	 */
	private void closeFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		params.height = 1;
		faceLayout.setLayoutParams(params);
		isFaces = false;
		btnFace.setBackgroundResource(R.drawable.btn_face_selector);
		
	}

	/**
	 * Replaces the panel's layout params with full-width, wrap-content params pinned to the parent
	 * bottom, swaps the button to the keyboard icon, and hides the keyboard so the panel takes its
	 * place.
	 */
	private void openFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		params.height = 185;
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		faceLayout.setLayoutParams(relativeParams);
		isFaces = true;
		btnFace.setBackgroundResource(R.drawable.keyboard_selector);
		SoftInputUtil.hideInputMethod(this, btnFace);
		
	}
	
	/**
	 * toggleSoftInput flips the keyboard: it shows it when hidden and hides it when shown.
	 */
	private void keyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@ViewInject(R.id.videoPager)
	private ViewPager videoPager;

	/**
	 * Thumbnail address passed to ShareUtil when sharing.
	 */
	private String imageUrl;

	private void initViews() {
		
		// Captured before any layout change so setPortrait can restore the half-screen size.
		rootParams = (RelativeLayout.LayoutParams) rlVideoView.getLayoutParams();
		userId = UserUtil.getUserId(this);
		// id and notify must be read before setVideoUrl and loadDatas, which both use them.
		id = getIntent().getStringExtra("mapkey");
		notify = getIntent().getStringExtra("stringkey");
		
		setVideoUrl();
		
		ivFullScreen.setBackgroundResource(R.drawable.full_screen);
		
		loadDatas();
		mResources = getResources();
		width = DensityUtil.getWidthInPx(this);
		height = DensityUtil.getHeightInPx(this);
		// Swipe threshold of 18 dp in pixels; at density 2.0 that is 36 px.
		threshold = DensityUtil.dip2px(this, 18);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		mJoinStudyUitl=new JoinStudyUitl(this);
		mJoinStudyUitl.setParams(rootParams);
		mJoinStudyUitl.setOnJoinStudyListeners(new JoinStudyUitl.OnJoinStudyListeners() {
			
			@Override
			public void onClick() {
				
				// Join flow: a visitor goes to login; a paid course opens the pay dialog; a free
				// course with no invitation code joins at once; otherwise it joins only after a
				// verified code and asks for one until then.
				if(TextUtils.isEmpty(userId)){
					
					IntentUtil.goLogin(WXPayEntryActivity.this,id,price,inviteCode);
				}else{
					if(price>0f){
						// Cleared so the pay dialog routes to payRequest for the course, not to a
						// reward.
						isEnjoyPlaying=false;
						mPayDialog.show(mTopView);
					}else{
						if(TextUtils.isEmpty(inviteCode)){
							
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

		// The entered code goes to inputCode as request type 6. That response only sets
		// inputCodeOk; the user must press join again.
		mCodeDialog=new InputCodeDialog(this);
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
				
				// A growing height means the keyboard went away. The bar collapses unless the
				// emoji button caused it, and touchFaceBtn is reset after every change.
				if(oldh<h){
					
					if(!touchFaceBtn){
						closeBottom();
					}
				}
				
				touchFaceBtn=false;
			}
		} );
		
		// Reward dialog: the chosen amount is kept in pri and isEnjoyPlaying is set, so the pay
		// dialog sends a reward request instead of a purchase.
		enjoyPlaying=new EnjoyPlayingDialog(this);
		enjoyPlaying.setClickListener(new EnjoyPlayingDialog.PayClickListener() {
			
			@Override
			public void OnClick(String content) {
				
				pri=content;
				isEnjoyPlaying=true;
				if(TextUtils.isEmpty(userId)){//如果未空--转到登陆页面
					
					IntentUtil.goLogin(WXPayEntryActivity.this,id,price,inviteCode);
				}else{
					mPayDialog.show(mTopView);
					enjoyPlaying.close();
				}
			}
		});
		
		mPayDialog=new PayDialog(this);
		mPayDialog.setClickListener(new PayDialog.ClickListener() {
			
			@Override
			public void OnClick(int type) {
				
				// isShared makes the next onPause save the playback position, so onResume seeks
				// back after the payment app returns.
				isShared=true;
				// The type code decides the payment route in the type 4 response: 1 goes to Alipay
				// and any other value to WeChat.
				alipay=type;
				if(isEnjoyPlaying){
					enjoyPlayingRequest(pri);
				}else{
					payRequest();
				}
			}
		});
	}

	//验证码
	private void inputCode(String code){
		
		// Invitation code check, sent as request type 6.
		SignParam sp=new SignParam();
		sp.put("method", "les.judgeinvitationcode");
		sp.put("inviteCode", code);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 6, true);
		
	}
	
	//支付请求
	private void payRequest(){
		
		// Creates a course order as request type 4. The last doRequest argument differs only when
		// alipay is 0.
		SignParam sp=new SignParam();
		sp.put("method", "order.create");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		if(alipay==0){
			doRequest(sp.getParams(), null, 4, false);
		}else{
			doRequest(sp.getParams(), null, 4, true);
		}
		// Label prefixed to the failure toast of the type 4 response, for example 购买课程 + 失败.
		payAndEnjoy="购买课程";
		
		courseInfo=false;
	}
	//打赏请求
	private void enjoyPlayingRequest(String pri){
		
		// Creates a reward order for the amount pri. It shares request type 4 and the payment path
		// with purchases.
		SignParam sp=new SignParam();
		sp.put("method", "reward.create");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		sp.put("price", pri);
		if(alipay==0){
			doRequest(sp.getParams(), null, 4, false);
		}else{
			doRequest(sp.getParams(), null, 4, true);
		}
		payAndEnjoy="打赏";
		
		courseInfo=false;
	}
	
	private void openDialog(){
		dialog=ProgressDialog.show(this, getString(R.string.app_tip), getString(R.string.getting_prepayid));
	}
	
	//加入学习
	private void join(){
		
		// Join request type 3; on success nextPlay switches to the full video.
		SignParam sp=new SignParam();
		sp.put("method", "les.study");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 3, true);
		
		courseInfo=false;
	}

	/**
	 * Registers five receivers: knowledge, login, reply, emoji and home key. onDestroy unregisters
	 * all of them.
	 */
	private void initReceiver() {
		// 知识点
		mKnowlegeReceiver = new KnowlegeReceiver();
		SendBroadUtil.registerReceiver(this, mKnowlegeReceiver, "com.talvitra.qiao.client.knowlege");

		// 登陆成功
		mLoginReceiver = new LoginReceiver();
		SendBroadUtil.registerLogin(this, mLoginReceiver);

		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive() {

			@Override
			public void onReceive() {

				// Read again because login happened in another activity; later branches depend on
				// the new value.
				userId = UserUtil.getUserId(WXPayEntryActivity.this);
				
				// After login: a pending reply opens the comment bar; a pending reward only clears
				// its flag; otherwise a free course either plays in full or asks for the
				// invitation code. A paid course does nothing here.
				if (isReplay) {
					// 登陆成功 进行回复操作
					openOrclose();
				}else if(isEnjoyPlaying){
					isEnjoyPlaying=false;
				}else {
					
					//试看会到此处
					if(price==0){
						//先判断是否有邀请码--
						if(TextUtils.isEmpty(inviteCode)){
							
							nextPlay();
						}else{
							mCodeDialog.show(mTopView);
						}
					
					}
				}
			}

		});

		// 回复评论：已登陆直接回复，未登陆先跳转登陆页面
		mPublicReceiver = new PublicReceiver();
		SendBroadUtil.registerPublic(this, mPublicReceiver);
		mPublicReceiver.setOnReceive(new PublicReceiver.OnPublicReceive() {

			@Override
			public void onReceive() {

				// Logged-in users open the comment bar directly; visitors are sent to login with
				// isReplay set so the bar opens after login.
				if (!TextUtils.isEmpty(userId)) {
					openOrclose();
				} else {
					isReplay = true;
					IntentUtil.jump(WXPayEntryActivity.this, LoginActivity.class);
				}
			}
		});

		// 接受表情消息
		mReceiver = new FaceReceiver();
		FaceUtil.registerReceiver(this, mReceiver);
		mReceiver.setOnReceiver(new FaceReceiver.FaceOnReceiver() {

			@Override
			public void onReceiver(Map data) {
				// The delete key removes three characters when VerifyUtil.matchTwo matches the
				// text before the cursor, otherwise one. With the cursor at 7, that deletes either
				// [4,7) or [6,7).
				if (("" + data.get("imageName")).equals("face_delete")) {
					// 删除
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
					// Any other emoji is appended as built by ExpressionUtil.setFace.
					etReplayContent.append(ExpressionUtil.setFace(WXPayEntryActivity.this, data));
				}
			}
		});

		// Home键 广播
		registerReceiver(HomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Toggles the comment bar. Opening also toggles the keyboard and moves focus into the input.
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

	// 屏幕旋转时切换全屏标志并更新宽高
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The orientation is read from the current resources. In landscape, height takes the width
		// measure and width takes the height measure; portrait assigns them directly. These fields
		// feed the swipe math.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			height = DensityUtil.getWidthInPx(this);
			width = DensityUtil.getHeightInPx(this);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			width = DensityUtil.getWidthInPx(this);
			height = DensityUtil.getHeightInPx(this);

		}
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Runs its body only after saveTemp set isHomeKey. It seeks back to tempPosition in
	 * milliseconds and redraws the seek bar.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isHomeKey) {
			pbVideo.setVisibility(View.VISIBLE);
			isHomeKey = false;
			mVideo.seekTo(tempPosition);
			// For example, 30000 ms into a 120000 ms video gives 30000 × 100 / 120000 = 25.
			int progress = (tempPosition) * 100 / mVideo.getDuration();
			mSeekBar.setProgress(progress);
			// 返回前台后自动播放（试看，或已加入学习时的完整视频）
			if (!isPlayContent || (!TextUtils.isEmpty(userId) && isStudy)) {
				videoPlay();
			}
		}
	}
	
	
	
	/**
	 * Playback always pauses. If the user left for sharing, exercises, attachments or payment, the
	 * position is saved for onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		videoPause();
		
		
		if(isShared){
			isShared=false;
			saveTemp();
		}
	}

	/**
	 * The timer is cancelled and pending handler messages cleared so no tick touches views after
	 * destroy. An exception at any step is printed, and the steps after it in the try block are
	 * skipped.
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
	 * Message 1 is the once-a-second timer tick, 2 toggles the controls, and 3 carries the Alipay
	 * result string from the payment thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:

				// Ticks before playback has a position only reset the time label and the seek bar.
				if (mVideo.getCurrentPosition() > 0) {

					mPlayTime.setText(UnitUtil.formatTime(mVideo.getCurrentPosition()));
					// Integer percent; 45000 ms of 180000 ms gives 25.
					int progress = mVideo.getCurrentPosition() * 100 / mVideo.getDuration();
					mSeekBar.setProgress(progress);
					pbVideo.setVisibility(View.GONE);
					
					// Ensures at most one exercise prompt per tick even if several sections start
					// at the same second.
					boolean isShow=true;

					// Section bounds are seconds truncated to int, compared with the current
					// second. For example, 65400 ms becomes 65, and a section 60.0–90.5 becomes
					// 60–90 and matches.
					for (int i = 0; i < posSize; i++) {
						Map posData = posDatas.get(i);
						double startPosition = UnitUtil.toDouble(posData.get("startPosition") + "");
						double endPosition = UnitUtil.toDouble(posData.get("endPosition") + "");
						int start = (int) startPosition;
						int end = (int) endPosition;

						int current = mVideo.getCurrentPosition();
						current = (current / 1000);

						if (current >= start && current <= end) {

							// The broadcast is sent on every tick inside the section. The list
							// item is updated only when the index differs from toPosition.
							SendBroadUtil.sendKnowlege(WXPayEntryActivity.this, i, null);
							
							if(titleAdapter!=null&&toPosition!=i){
								titleAdapter.updateItem(i, false);//更新
								
								toPosition=i;
							}
						}

						// Needs an exact match, so the prompt fires only during the one-second
						// window at a section start, and never after isEnd is set.
						if (start == current) {

							if (posData.containsKey("exercises")) {

								List<Map> xiTiList = ResultUitl.getJSONArrayLists(posData.get("exercises") + "");
								if (xiTiList != null && xiTiList.size() > 0) {

									xiTiDatas = xiTiList.get(0);
									if(!isEnd&&isShow){
										showTopView();
										isShow=false;
									}
								}
							}
						}
					}

					// Within the last 100 ms, the label and seek bar reset as they do at
					// completion.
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
			case 3:
				// A 9000 status runs checkStudy, request type 5, whose success calls nextPlay.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					checkStudy();
					
					ToastUtil.show(WXPayEntryActivity.this, "支付成功");
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.show(WXPayEntryActivity.this, "支付结果确认中");
					} else {
						ToastUtil.show(WXPayEntryActivity.this, "支付失败");
					}
				}
				break;
			}
		}
	};

	/**
	 * Toggles rather than only hiding, so it is posted only after the bar has been shown.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {

			showOrHide();
		}
	};

	@ViewInject(R.id.ivFullScreen)
	private ImageView ivFullScreen;

	/**
	 * Gesture state shared by the touch listener. tempMove sums horizontal travel over one drag,
	 * isForward keeps the last direction, isMove marks that a seek drag happened, and
	 * startX/startY hold the down point.
	 */
	private boolean isClick = true;
	private float tempMove = 0f;
	private boolean isForward = true;
	private boolean isMove = false;
	private int startX;
	private int startY;

	/**
	 * Auto-hide is held while the thumb is dragged and rescheduled for HIDE_TIME after release.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mHandler.postDelayed(hideRunnable, HIDE_TIME);

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek. On the full video without entitlement, the drag opens the join
			// dialog and keeps the target in milliseconds for nextPlay.
			if (fromUser) {
				if (isPlayContent) {
					// For example, a 200000 ms video at progress 30 gives 200000 × 30 / 100 =
					// 60000 ms.
					int time = mVideo.getDuration() * (progress) / 100;
					
					if (!TextUtils.isEmpty(userId)&&isStudy) {
						mVideo.seekTo(time);
					} else {
						
						joinStudy();
						tempPosition=time;
						isUserChange=true;
						// Cleared so nextPlay treats tempPosition as milliseconds.
						isLoginFromKownlege=false;
					}
				} else {
					int time = mVideo.getDuration() * (progress) / 100;
					mVideo.seekTo(time);
				}
			}
		}
	};

	// 获取TouchListener对象，替换videoView原有的listener
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		// Position of the previous processed move event; deltas are measured from here, not from
		// the down point.
		float mLastMotionX;
		float mLastMotionY;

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

				// The dominant axis decides the gesture when both deltas pass the threshold. A
				// vertical-only move adjusts brightness and a horizontal-only move seeks.
				if (absDeltaX > threshold && absDeltaY > threshold) {
					if (absDeltaX < absDeltaY) {// 垂直滑动
						isAdjustLight = true;
					} else {
						isAdjustLight = false;
					}
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					isAdjustLight = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					isAdjustLight = false;// 水平移动快进快退
				} else {
					// Below the threshold the event is consumed without updating mLastMotionX/Y,
					// so small moves add up until one axis passes the threshold.
					return true;
				}
				// Only the left half of the screen adjusts brightness; vertical swipes on the
				// right half do nothing.
				if (isAdjustLight) {
					// 左半屏调节亮度
					if (x < width / 2f) {
						if (deltaY > 0) { // 下移
							lightDown(absDeltaY);
						} else if (deltaY < 0) {// 上移

							lightUp(absDeltaY);
						}
					}
				} else {

					// 调节进度---
					tempMove = tempMove + absDeltaX;
					// tempMove adds absolute distance whatever the direction, and isForward
					// reflects only the last step. For example, right 100 then left 40 gives a 140
					// px backward seek.
					isMove = true;
					if (deltaX > 0) { // 向右滑动快进
						isForward = true;
					} else if (deltaX < 0) { // 向左滑动快退
						isForward = false;
					}

				}
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			case MotionEvent.ACTION_UP:
				// The accumulated seek is applied once, on release, and then reset.
				if (isMove) {
					if (isForward) {
						forward(tempMove);
					} else {
						backward(tempMove);
					}
					isMove = false;
					tempMove = 0;
				}

				// It counts as a tap only if the finger ended within the threshold of the down
				// point on both axes. A tap toggles the controls and dismisses any input.
				if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
					isClick = false;
				}
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;
				if (isClick) {
					showOrHide();
					touch(mVideo);
				}
				isClick = true;
				break;
			}
			return true;
		}
	};

	/**
	 * Set in initViews to 18 dp in pixels.
	 */
	private int threshold; // 滑动超过此阀值才产生移动效果，认为此操作为移动的意图

	/**
	 * Seeks back by the dragged fraction of screen width times the duration. For example, 270 px
	 * on a 1080 px screen with a 600000 ms video goes back 150000 ms.
	 */
	private void backward(float delataX) {
		int current = mVideo.getCurrentPosition();
		int backwardTime = (int) ((delataX / width) * mVideo.getDuration());
		int currentTime = current - backwardTime;
		mVideo.seekTo(currentTime);

		mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(currentTime));
		videoPlay();
	}

	/**
	 * Mirror of backward: the same fraction of the duration is added instead of subtracted.
	 */
	private void forward(float delataX) {
		int current = mVideo.getCurrentPosition();
		int forwardTime = (int) ((delataX / width) * mVideo.getDuration());
		int currentTime = current + forwardTime;

		mVideo.seekTo(currentTime);

		mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
		mPlayTime.setText(UnitUtil.formatTime(currentTime));
		videoPlay();
	}

	/**
	 * Takes seconds, as knowledge sections give them; 75 seeks to 75000 ms.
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
	 * Takes milliseconds, as saved positions and seek bar targets are.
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
	 * A swipe of the full screen height changes brightness by 3 × 255 = 765. For example, 640 px
	 * of 1920 gives 255. The result goes to LightnessController as computed.
	 */
	private void lightDown(float delatY) {
		int down = (int) ((delatY / height) * 255 * 3);
		int transformatLight = LightnessController.getLightness(this) - down;
		LightnessController.setLightness(this, transformatLight);
	}

	private void lightUp(float delatY) {
		// Same scale as lightDown, added instead of subtracted.
		int up = (int) ((delatY / height) * 255 * 3);
		int transformatLight = LightnessController.getLightness(this) + up;
		LightnessController.setLightness(this, transformatLight);
	}

	// 检查是否已加入学习
	private void checkStudy() {
		// Entitlement check sent as request type 5 after a successful payment; success runs
		// nextPlay.
		SignParam sp = new SignParam();
		sp.put("method", "les.checkstudy");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		doRequest(sp.getParams(), null, 5, true);
		
		courseInfo=false;
	}

	private void playVideo() {
		// The preview plays when one exists and the user is a visitor or not studying. Otherwise,
		// or when there is no preview, the full video path is set.
		if (hasOverview) {
			if (TextUtils.isEmpty(userId)||!isStudy) {
				mVideo.setVideoPath(videoOverView);
				isPlayContent = false;
			} else {
				mVideo.setVideoPath(videoUrl);
				isPlayContent = true;
			}
		} else {
			mVideo.setVideoPath(videoUrl);
			isPlayContent = true;
		}
		
		mVideo.requestFocus();
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Sizes the video to the half-screen params captured in initViews.
				mVideo.setVideoWidth(rootParams.width);
				mVideo.setVideoHeight(rootParams.height);
				if (playTime != 0) {
					mVideo.seekTo(playTime);
				}
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);
				mDurationTime.setText(UnitUtil.formatTime(mVideo.getDuration()));
				// The old timer is cancelled so each prepare leaves a single tick source. Its
				// thread only posts message 1, keeping view updates on the main thread.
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

		// When NetWorkUtil reports type 0, the no_wifi_hint string is shown as a toast.
		if (NetWorkUtil.getNetWorkType(this) == 0) {
			ToastUtil.show(this, getResources().getString(R.string.no_wifi_hint));
		}

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlay.setImageResource(R.drawable.video_btn_down);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
				
				// After a preview, tempPosition is set to its length, so a later nextPlay starts
				// the full video where the preview ended.
				if(hasOverview){
					tempPosition=mVideo.getDuration();
					isLoginFromKownlege=false;
					if(TextUtils.isEmpty(userId)||!isStudy){
						//弹出加入学习对话框
						joinStudy();
					}
				}
				
				// isEnd stops exercise prompts from reappearing once a logged-in user has watched
				// to the end.
				if (!TextUtils.isEmpty(userId)) {
					isEnd = true;
				}
			}
		});
		mVideo.setOnTouchListener(mTouchListener);
		// Without a preview, unentitled users see the join dialog instead of playback; isShowFull
		// records which dialog variant was shown.
		if (!hasOverview) {
			if (TextUtils.isEmpty(userId)||!isStudy) {
				if(isOrientation){
					mJoinStudyUitl.showFull(this, mTopView,videoName,price,inviteCode);
					isShowFull=true;
				}else{
					mJoinStudyUitl.show(this, mTopView,videoName,price,inviteCode);
					isShowFull=false;
				}
				
			} else {
				videoPlay();
			}
		} else {
			videoPlay();
		}

	}
	
	// ticks once a second from the last prepare until the next one or destroy
	private Timer timer=null;
	private JoinStudyUitl mJoinStudyUitl=null;
	private PayDialog mPayDialog=null;
	private InputCodeDialog mCodeDialog=null;

	/**
	 * Set when a seek bar drag on the full video triggered the join dialog.
	 */
	private boolean isUserChange=false;
	
	//登陆后开始播放
	private void nextPlay(){
		
		// Marks entitlement locally, stores the flag, broadcasts a person update, then switches to
		// the full video.
		isStudy=true;
		SharedPreUtil.setStutyNew(this, isStudy);
		SendBroadUtil.sendUpdatePerson(this, 0, "");
		
		mJoinStudyUitl.close();
		pbVideo.setVisibility(View.VISIBLE);
		mVideo.setVideoPath(videoUrl);
		isPlayContent = true;
		// The seek helper depends on the unit of tempPosition: seconds after a knowledge point,
		// milliseconds otherwise.
		if(isLoginFromKownlege){
			
			posTimeToPlay(tempPosition);
		}else{
			
			if(isUserChange){
				posMillisToPlay(tempPosition);
			}else{
				
				posMillisToPlay(tempPosition);
			}
		}
	}
	
	/**
	 * Picks the join dialog variant for the current orientation and pauses playback behind it.
	 */
	private void joinStudy(){
		
		if(isOrientation){
			mJoinStudyUitl.showFull(this, mTopView,videoName,price,inviteCode);
			isShowFull=true;
		}else{
			mJoinStudyUitl.show(this, mTopView,videoName,price,inviteCode);
			isShowFull=false;
		}
		videoPause();
	}

	
	/**
	 * The "stringkey" extra. When it is non-empty, id is sent as a seqno and replaced from the
	 * detail response.
	 */
	private String notify=null;
	
	@OnClick({ R.id.btnFace, R.id.btnSend,R.id.rlComments,R.id.ivVideoBack,R.id.tvPoint,
		R.id.ivPointIndex,R.id.top_layout, R.id.play_btn,R.id.ivFullScreen,R.id.rlDetail,
		R.id.rlKnowledgePoint,R.id.rlGoods,R.id.ivBack,R.id.ivEnjoyPlaying,R.id.ivSomePraise,R.id.ivShared,R.id.ivFuJian })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFace:
			// Set before the panel opens and the keyboard hides, so the keyboard listener does not
			// collapse the comment bar.
			touchFaceBtn=true;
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
				ToastUtil.show(WXPayEntryActivity.this, "亲，写点什么吧");
			}
			break;
		case R.id.rlComments:
			
			videoPager.setCurrentItem(1);
			break;
		case R.id.ivVideoBack:
			
			// The back arrow acts only in landscape. A logged-in user who has not joined gets the
			// small join dialog in place of the full one.
			if (isOrientation) {
				setPortrait();
				
				//回到竖屏时改为显示小的加入学习窗口
				if(isShowFull&&!TextUtils.isEmpty(userId)&&!isStudy){
					mJoinStudyUitl.close();
					mJoinStudyUitl.show(this, mTopView,videoName,price,inviteCode);
				}
			}
			
			break;
		case R.id.tvPoint://展开或收起知识点列表
			
			onClickPoint();
			
			break;
		case R.id.ivPointIndex:
			
			onClickPoint();
			
			break;
		case R.id.top_layout://做试题
			
			// isShared makes onPause save the position while the exercise screen is open.
			isShared=true;
			IntentUtil.jump(this, WorkBookActivity.class, xiTiDatas);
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
		case R.id.rlDetail:
			videoPager.setCurrentItem(0);
			break;
		case R.id.rlKnowledgePoint://点击课程知识点跳转到知识点界面
			videoPager.setCurrentItem(2);
			break;
		case R.id.rlGoods:
			videoPager.setCurrentItem(3);
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivEnjoyPlaying:
			videoPause();
			enjoyPlaying.show(ivEnjoyPlaying);
			
			break;
		case R.id.ivSomePraise:
			//点击赞
			somePraise();
			break;
		case R.id.ivShared:
			//分享
			ShareUtil.getIntance(this).shared(id, ""+lesson.get("name"), ""+lesson.get("description"), imageUrl);
			isShared=true;
			break;
		case R.id.ivFuJian:
			
			attaches();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles the knowledge list and keeps the arrow icon matching its state.
	 */
	private void onClickPoint(){
		if(lvKnowlegePoint.getVisibility()==View.VISIBLE){
			lvKnowlegePoint.setVisibility(View.GONE);
			ivPointIndex.setImageResource(R.drawable.title_icon_down);
		}else{
			
			lvKnowlegePoint.setVisibility(View.VISIBLE);
			ivPointIndex.setImageResource(R.drawable.title_icon_up);
		}
	}
	
	
	/**
	 * Opens the attachment screen with the lesson map when there is at least one attachment;
	 * otherwise a toast says there are none.
	 */
	private void attaches(){
		
		List<Map> attachesList = ResultUitl.getAttaches(lesson);
		if(attachesList != null && attachesList.size() > 0){
			
			IntentUtil.jump(this, AttachmentActivity.class, lesson);
			isShared=true;
		}else{
			
			ToastUtil.show(this, "该视频暂无附件!");
		}
	}
	
	private void somePraise(){
		
		// Read fresh from UserUtil into a local that shadows the field. A like is sent as request
		// type 1.
		String userId=UserUtil.getUserId(this);
		if(!TextUtils.isEmpty(userId)){
			SignParam sp=new SignParam();
			sp.put("method", "les.like");
			sp.put("userid", userId);
			sp.put("lessonId", id);
			doRequest(sp.getParams(), null, 1, true);
			
			courseInfo=false;
		}else{
			// Cleared so the login receiver does not open the comment bar after this login.
			isReplay = false;
			IntentUtil.jump(WXPayEntryActivity.this, LoginActivity.class);
		}
	}

	// 全屏--半屏
	private void setLandscape() {
		// Hides the comment area, forces landscape and stretches the video to fill its parent.
		// setPortrait restores rootParams.
		rlBottom.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		isOrientation = true;
		ivFullScreen.setBackgroundResource(R.drawable.small_screen);
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mVideo.setLayoutParams(par);
		rlVideoView.setLayoutParams(par);
		faceLayout.setVisibility(View.GONE);
	}

	private void setPortrait() {
		rlBottom.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isOrientation = false;
		ivFullScreen.setBackgroundResource(R.drawable.full_screen);
		mVideo.setLayoutParams(rootParams);
		rlVideoView.setLayoutParams(rootParams);
		// Leaving landscape also hides the title overlay and collapses the knowledge list.
		hideFullTitleView();
		faceLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the play button icon in step with the player state; videoPause does the same for
	 * pause.
	 */
	private void videoPlay() {
		mVideo.start();
		mPlay.setImageResource(R.drawable.video_btn_on);

	}

	private void videoPause() {
		mVideo.pause();
		mPlay.setImageResource(R.drawable.video_btn_down);

	}

	private void hideFullTitleView() {

		// Animates out only if shown, setting GONE when the animation ends so the view stays
		// visible during it.
		if (titleLayout.getVisibility() == View.VISIBLE) {

			titleLayout.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_leave_from_top);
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

	private void showFullTitleView() {

		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_entry_from_top);
		titleLayout.startAnimation(animation);

	}

	/**
	 * Shows the exercise prompt; a tap on it opens the workbook and hides it again.
	 */
	private void showTopView() {
		mTopView.setVisibility(View.VISIBLE);
		mTopView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_entry_from_top);
		mTopView.startAnimation(animation);
	}

	private void hideTopView() {
		mTopView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_leave_from_bottom);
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
	 * A visible bar animates out and then becomes GONE. A hidden bar animates in and schedules
	 * hideRunnable after HIDE_TIME. In landscape the title overlay follows the bar.
	 */
	private void showOrHide() {
		if (mBottomView.getVisibility() == View.VISIBLE) {

			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_leave_from_bottom);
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
			Animation animation = AnimationUtils.loadAnimation(WXPayEntryActivity.this, R.anim.option_entry_from_bottom);

			mBottomView.startAnimation(animation);
			if (isOrientation) {
				showFullTitleView();
			}
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	private void replay(String content) {


		// Comment post, request type 2; success clears the input and broadcasts a person update.
		SignParam sp = new SignParam();
		sp.put("method", "les.comment");
		sp.put("userid", userId);
		sp.put("lessonId", id);
		sp.put("comment", content);
		doRequest(sp.getParams(), null, 2, true);
		
		courseInfo=false;
		
		closeBottom();
		expanded = false;
		SoftInputUtil.hideInputMethod(this, btnSend);
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// Request type codes: 0 detail, 1 like, 2 reply, 3 join, 4 order for purchase or reward, 5
		// entitlement check, 6 invitation code.
		switch (type){
		case 0://详情
			Map<String,String> re=getContent(result);
			// A null or empty content map shows the empty view instead of building the page.
			if(re!=null&&re.size()>0){
				
				initViewPager(result);
			}else{
				emptyR.noDatas(rlVideoContent, getResources().getString(R.string.no_datas));
			}
			break;
		case 1://点赞
			if(isSuccess(result)){
				ivSomePraise.setImageResource(R.drawable.play_somepraise_ok);
				ivSomePraise.setClickable(false);
				ToastUtil.show(this, "点赞成功");
			}else{
				ToastUtil.show(this, "点赞失败");
			}
			break;
		case 2://回复
			
			if(isSuccess(result)){
				SendBroadUtil.sendUpdatePerson(this, 0, "");
				etReplayContent.getText().clear();
				
				ToastUtil.show(this, "回复成功");
			}else{
				ToastUtil.show(this, "回复失败");
			}
			break;
		case 3://加入学习
			
			if(isSuccess(result)){
				nextPlay();
			}else{
				ToastUtil.show(this, "加入失败");
			}
			break;
		case 4://购买和打赏
			
			if(isSuccess(result)){
				
				// The order JSON becomes itemOrder, which GetPrepayIdTask reads on its background
				// thread.
				String order=(String) getContent(result).get("order");
				itemOrder = ResultUitl.jsonToMap(order);
				if(alipay==1){
					aliPay(itemOrder);
				}else{
					// opened only now, as the prepay task dismisses it; a failed order opens none
					openDialog();
					GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
					getPrepayId.execute();
				}
			}else{
				ToastUtil.show(this, payAndEnjoy+"失败");
			}
			break;
		case 5://是否已加入学习
			
			if(isSuccess(result)){
				
				
				nextPlay();
			}else{
				ToastUtil.show(this, "加载失败，请重新进入！");
			}
			
			break;
		case 6:///验证码
			
			if(isSuccess(result)){
				
				// Only records the result; the join dialog reads it on the next press.
				inputCodeOk=true;
			}else{
				
				inputCodeOk=false;
				ToastUtil.show(this, UnitUtil.getData(getContent(result), "message"));
			}
			
			break;
		}
	}

	
	
	/**
	 * No-op listener, so callers override only onAnimationEnd.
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

	// 接受知识点
	private class KnowlegeReceiver extends BroadcastReceiver {

		/**
		 * Method 0 opens the exercise map and 1 seeks to the section start in seconds. Without
		 * login or entitlement, the join dialog opens and the seek target is kept.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.talvitra.qiao.client.knowlege")) {

				Map map = (Map) intent.getExtras().get("en");
				int knowlegeType = (Integer) map.get("method");
				
				if(TextUtils.isEmpty(userId)){
					
					joinStudy();
					tempDatas(map, knowlegeType);
				}else{
					if(isStudy){

						doKnowlege(map, knowlegeType);
					}else{
						joinStudy();
						tempDatas(map, knowlegeType);
					}
				}
			}
		}
		
		/**
		 * Only seek requests are kept; the start is truncated to whole seconds and flagged as
		 * seconds for nextPlay.
		 */
		private void tempDatas(Map map,int knowlegeType){
			
			if(knowlegeType==1){
				String startPosition = map.get("startPosition") + "";//获取开始位置在播放
				double startPos = Double.valueOf(startPosition);
				int posTime = (int) startPos;
				tempPosition=posTime;
				
				isLoginFromKownlege=true;
			}
		}
		
		/**
		 * Used only once entitled. Case 1 shows the spinner and seeks by seconds.
		 */
		private void doKnowlege(Map map,int knowlegeType){
			
			switch (knowlegeType) {
			case 0:
				xiTiDatas=map;
				hideTopView();
				IntentUtil.jump(WXPayEntryActivity.this, WorkBookActivity.class, xiTiDatas);
				isShared=true;
				break;
			case 1:
				pbVideo.setVisibility(View.VISIBLE);
				String startPosition = map.get("startPosition") + "";//获取开始位置在播放
				double startPos = Double.valueOf(startPosition);
				int posTime = (int) startPos;
				posTimeToPlay(posTime);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Routes the next pay dialog choice to a reward (true) or a course purchase (false).
	 */
	private boolean isEnjoyPlaying=false;
	private EnjoyPlayingDialog enjoyPlaying=null;
	/**
	 * Course price from the detail response; it stays 0 until then.
	 */
	private float price=0f;
	private String payAndEnjoy=null;
	private int alipay=1;//支付宝--微信

	// Home键
	private BroadcastReceiver HomeKeyReceiver = new BroadcastReceiver() {
		// The close-system-dialogs broadcast carries a reason extra; the home key reason triggers
		// saveTemp so onResume can resume the video.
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
	 * True only while the detail request is the latest one, so the failure callbacks replace
	 * content only for it.
	 */
	private boolean courseInfo=true;

	private void saveTemp() {

		// Makes the next onResume seek back to the saved millisecond position; the unit flag is
		// cleared to match.
		isHomeKey = true;
		tempPosition = mVideo.getCurrentPosition();// 获取点击前的进度--返回时设置
		isLoginFromKownlege = false;
		DebugLog.LOGI("播放页：" + "KEYCODE_HOME isHomeKey:" + isHomeKey + "tempPosition:" + tempPosition);
	}
	
	
	/**
	 * Incoming WeChat requests are ignored; only payment responses matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// Success runs checkStudy to unlock the full video. Cancel and common error only show a
		// toast, and other codes are ignored.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ToastUtil.show(this, "微信支付成功");
				
				checkStudy();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtil.show(this, "用户取消支付");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				ToastUtil.show(this, "微信支付失败");
				break;
			}
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first and then given to the SDK, so a payment result arriving
		// at the running instance reaches onResp.
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}
	
	/**
	 * Order fields from the type 4 response; the Alipay and WeChat routes both read them.
	 */
	private Map<String, String> itemOrder;

	/**
	 * doInBackground posts the product arguments and decodes the XML reply into a map.
	 * onPostExecute, on the main thread, dismisses the dialog and sends the pay request.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			weiXinPay(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = WeiXinSignUtils.genProductArgs(itemOrder);

			byte[] buf = Util.httpPost(url, entity);
			// Decodes the reply with the platform default charset before parsing it as XML.
			String content = new String(buf);
			Map<String, String> xml = WeiXinSignUtils.decodeXml(content);

			return xml;
		}
	}

	// 支付宝支付
	private void aliPay(Map<String, String> itemOrder) {

		// PayTask.pay blocks until the payment app returns, so it runs on its own thread and posts
		// the result back as message 3.
		final String payInfo = SignUtils.getPayInfo(itemOrder);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = 3;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	// 微信支付
	private void weiXinPay(Map<String, String> order) {
		
		// Registers again before sending, then sends the pay request built from the prepay map.
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(WeiXinSignUtils.getPayReq(order));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in landscape returns to portrait and is consumed, swapping the join dialog as the
		// back arrow does; back in portrait finishes. Other keys go to the default handler.
		boolean isCatch = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isOrientation) {
				setPortrait();
				
				//回到竖屏时改为显示小的加入学习窗口
				if(isShowFull&&!TextUtils.isEmpty(userId)&&!isStudy){
					mJoinStudyUitl.close();
					mJoinStudyUitl.show(this, mTopView,videoName,price,inviteCode);
				}
				
				isCatch = true;
			} else {
				finish();
			}
			break;
		}
		return isCatch ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public void OnHttpNetWork(String msg) {
		//网络错误
		if(courseInfo){
			
			emptyR.failure(rlVideoContent, msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		//请求失败--数据加载失败
		
		if(courseInfo){
			
			emptyR.failure(rlVideoContent, msg);
		}
	
	}
	
	private KnowlegeTitleAdapter titleAdapter=null;
	/**
	 * Last section index sent to titleAdapter, so updateItem runs once per section change; -1
	 * means none yet.
	 */
	private int toPosition=-1;
	private String pri=null;
	private String inviteCode=null;//邀请码
	/**
	 * Result of the last invitation code check; false until one succeeds.
	 */
	private boolean inputCodeOk=false;
}
