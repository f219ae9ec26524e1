/*
 * Runs the "mine" tab: a header with avatar, nickname and message icon, and a two-page pager of
 * study videos and teaching. The login state is whether `userId` is empty. While it is empty, taps
 * open the login screen and paging is locked. Broadcast receivers registered in `initViewPager`
 * refresh the header on login and logout, and `onDestroy` unregisters them. A message-count
 * request goes through `doRequest`, and its reply reaches `setMessage`, which picks the icon and,
 * after a login started from the message icon, opens the message screen.
 */
package com.talvitra.qiao.client.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.course.VideoFragment;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.message.MyMessageActicity;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExitLoginReceiver;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VideoConstanst;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.CustomViewPager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Map;

public class MineFragment extends RootFragment {
	@ViewInject(R.id.ivHead)
	private CircularImageView ivHead;
	@ViewInject(R.id.ivMessage)
	private ImageView ivMessage;
	@ViewInject(R.id.cusPager)
	private CustomViewPager vPager;

	@ViewInject(R.id.rlMyStudy)
	private RelativeLayout rlMyStudy;

	@ViewInject(R.id.vMystudy)
	private View vMystudy;
	@ViewInject(R.id.rlMyteaching)
	private RelativeLayout rlMyteaching;
	@ViewInject(R.id.vMyTeaching)
	private View vMyTeaching;

	@ViewInject(R.id.tvLoginPic)
	private TextView tvLoginPic;
	/**
	 * Empty or null means logged out; every click handler and `onResume` branch on this.
	 */
	private String userId = null;

	@Override
	public void setView() {
		setContentView(R.layout.fragment_mine);
	}

	@Override
	public void initDatas() {
		initViewPager();
	}

	@OnClick({ R.id.ivSetting, R.id.ivHead, R.id.ivMessage })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivHead:
			// Logged out: go to login with `isMessageLogin` false, so the count reply that follows
			// login does not open the message screen.
			if (TextUtils.isEmpty(userId)) {
				isMessageLogin = false;
				IntentUtil.jump(getActivity(), LoginActivity.class);
			} else {
				IntentUtil.jump(getActivity(), MyPersonInformationActivity.class);
			}
			break;
		case R.id.ivSetting:
			IntentUtil.jump(getActivity(), SettingActivity.class);
			break;
		case R.id.ivMessage:
			if (TextUtils.isEmpty(userId)) {
				// Set so that, after login, the login receiver's count request ends in
				// `setMessage`, which then opens the message screen.
				isMessageLogin = true;
				IntentUtil.jump(getActivity(), LoginActivity.class);
			} else {
				// The current counts go to the message screen and are then cleared here, so
				// `setMessage` falls back to the plain icon.
				IntentUtil.jump(getActivity(), MyMessageActicity.class,
						messageData);
				if (messageData != null && messageData.size() > 0) {
					messageData.clear();
					setMessage();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one of the two indicators under the tab headers is visible, matching the pager page.
	 */
	private void setMyStudyBg() {
		vMystudy.setVisibility(View.VISIBLE);
		vMyTeaching.setVisibility(View.INVISIBLE);
	}

	private void setMyTeachingBg() {
		vMystudy.setVisibility(View.INVISIBLE);
		vMyTeaching.setVisibility(View.VISIBLE);
	}

	/**
	 * The only request this fragment issues, so `OnHttpTaskComplete` treats every reply as a count
	 * reply.
	 */
	private void getMessageNum() {
		SignParam sp = new SignParam();
		sp.put("method", "message.count");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 0);
	}

	// 初始化pageView
	private void initViewPager() {
		// Stored login values are read before the pager and icons are set up, because the branches
		// below depend on them.
		userId = UserUtil.getUserId(getActivity());
		headImage = UserUtil.getHeadImage(getActivity());
		nickName = UserUtil.getNiceName(getActivity());
		setMyStudyBg();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Page 0 is study videos and page 1 is teaching; `onPageSelected` and
		// `MyOnClickListener(0/1)` rely on this order.
		fragments.add(new VideoFragment(VideoConstanst.FORMINE));
		fragments.add(new MyTeachingFragment());
		vPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragments));
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					setMyStudyBg();
					break;
				case 1:
					setMyTeachingBg();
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
		rlMyStudy.setOnClickListener(new MyOnClickListener(0));
		rlMyteaching.setOnClickListener(new MyOnClickListener(1));

		// Logged out: paging is locked, no indicator shows and the icon is plain. Logged in: the
		// new-message icon shows until a count reply reaches `setMessage`.
		if (TextUtils.isEmpty(userId)) {
			vPager.setScanScroll(false);
			vMystudy.setVisibility(View.INVISIBLE);
			ivMessage.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.message_selector));
		} else {
			vPager.setScanScroll(true);
			ivMessage.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.message_new_selector));
		}
		mLoginReceiver = new LoginReceiver();
		SendBroadUtil.registerLogin(getActivity(), mLoginReceiver);
		// On login, the user values are re-read and a count is requested. Paging is unlocked, and
		// the header and study indicator are refreshed.
		mLoginReceiver.setOnReceive(new LoginReceiver.OnReceive() {
			@Override
			public void onReceive() {
				userId = UserUtil.getUserId(getActivity());
				getMessageNum();
				headImage = UserUtil.getHeadImage(getActivity());
				nickName = UserUtil.getNiceName(getActivity());
				vPager.setScanScroll(true);
				BitmapUtil.getIntance(getActivity()).display(ivHead, headImage);
				vMystudy.setVisibility(View.VISIBLE);
				tvLoginPic.setText(nickName);
			}
		});

		mExitLoginReceiver = new ExitLoginReceiver();
		SendBroadUtil.registerExitLogin(getActivity(), mExitLoginReceiver);
		// On logout, go back to the first page, lock paging, hide the study indicator as at a
		// logged-out start, and drop the counts so the plain icon shows. Clearing isMessageLogin
		// stops a later count reply from opening the message screen.
		mExitLoginReceiver
				.setOnReceive(new ExitLoginReceiver.OnExitReceive() {
					@Override
					public void onReceive() {
						userId = UserUtil.getUserId(getActivity());
						headImage = UserUtil.getHeadImage(getActivity());
						nickName = UserUtil.getNiceName(getActivity());
						BitmapUtil.getIntance(getActivity()).display(ivHead,
								headImage);
						tvLoginPic.setText(nickName);
						vPager.setCurrentItem(0);
						vPager.setScanScroll(false);
						vMystudy.setVisibility(View.INVISIBLE);
						messageData = null;
						isMessageLogin = false;
						setMessage();
					}
				});
	}

	/**
	 * Parsed count reply. It is null before the first reply and after logout, and it is handed to
	 * the message screen as is.
	 */
	private Map<String, String> messageData = null;

	@Override
	public void onResume() {
		super.onResume();
		// Only when logged in: refreshes the header and counts on every resume, so values changed
		// while another screen was on top appear.
		if (!TextUtils.isEmpty(userId)) {
			headImage = UserUtil.getHeadImage(getActivity());
			nickName = UserUtil.getNiceName(getActivity());
			BitmapUtil.getIntance(getActivity()).display(ivHead, headImage);
			tvLoginPic.setText(nickName);
			getMessageNum();
		}
	}

	private LoginReceiver mLoginReceiver = null;
	private ExitLoginReceiver mExitLoginReceiver = null;
	private String headImage = null;
	private String nickName = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both receivers registered in `initViewPager`; if this throws, the stack
		// trace is printed and both references are dropped.
		try {
			getActivity().unregisterReceiver(mLoginReceiver);
			getActivity().unregisterReceiver(mExitLoginReceiver);
		} catch (Exception e) {
			e.printStackTrace();
			mLoginReceiver = null;
			mExitLoginReceiver = null;
		}
	}

	/**
	 * Click handler for a tab header; `index` is the pager page it selects.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Logged in switches the page; logged out goes to login without the message-screen
			// follow-up.
			if (!TextUtils.isEmpty(userId)) {
				vPager.setCurrentItem(index);
			} else {
				isMessageLogin = false;
				IntentUtil.jump(getActivity(), LoginActivity.class);
			}
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// Any reply replaces `messageData`, whatever its type.
		messageData = getContent(result);
		setMessage();
	}

	private void setMessage() {
		// The new-message icon shows only for a non-empty map that `UnitUtil.haveMessage` accepts;
		// a null or empty map gives the plain icon.
		if (messageData != null && messageData.size() > 0) {
			if (UnitUtil.haveMessage(messageData)) {
				ivMessage.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.message_new_selector));
			} else {
				ivMessage.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.message_selector));
			}
		} else {
			ivMessage.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.message_selector));
		}

		// One-shot flag: it is cleared before the jump, so a later count reply, for example from
		// `onResume`, does not open the screen again.
		if (isMessageLogin) {
			isMessageLogin = false;
			IntentUtil.jump(getActivity(), MyMessageActicity.class,
					messageData);
		}
	}

	/**
	 * True only between a logged-out tap on the message icon and the next `setMessage`, or a
	 * logout.
	 */
	private boolean isMessageLogin = false;

	/**
	 * Network and server failures are ignored: the icon keeps its image and a pending
	 * `isMessageLogin` stays set.
	 */
	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}

}
