/*
 * Shows one user's profile and a grid of their study entries, and lets the viewer follow, unfollow
 * or chat with them. initDatas takes the target id from the intent map, then requests the profile
 * (user.get, type 1) and the first study page (les.studylist, type 0). OnHttpTaskComplete switches
 * on that type, and follow and unfollow come back as types 2 and 3. The profile response fills the
 * views and picks the followed or unfollowed layout, and that map is what chat later receives.
 * Actions that need a login store their code in type, open the login screen and resume when
 * LoginReceiver fires.
 */
package com.talvitra.qiao.client.teacher;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MainGridAdapter;
import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.message.ChatActivity;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.LoginReceiver;
import com.talvitra.qiao.client.utils.LoginReceiver.OnReceive;
import com.talvitra.qiao.client.utils.PersonIconUtil;
import com.talvitra.qiao.client.utils.PersonIconUtil.OnItemListeners;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.CustomGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonalProfileActivity extends RootActivity {

	@ViewInject(value = R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(value = R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(value = R.id.btnRight)
	private Button btnRight;
	@ViewInject(value = R.id.ivPPHead)
	private CircularImageView ivPPHead;
	@ViewInject(value = R.id.tvPPName)
	private TextView tvPPName;
	@ViewInject(value = R.id.ivSex)
	private ImageView ivSex;
	@ViewInject(value = R.id.ivStar)
	private ImageView ivStar;
	@ViewInject(value = R.id.tvPPSign)
	private TextView tvPPSign;
	@ViewInject(value = R.id.tvPPAddress)
	private TextView tvPPAddress;
	@ViewInject(value = R.id.tvPPLabel)
	private TextView tvPPLabel;
	@ViewInject(value = R.id.tvPPIntroduction)
	private TextView tvPPIntroduction;
	@ViewInject(value = R.id.mGridView)
	private CustomGridView mGridView;
	@ViewInject(value = R.id.mScrollView)
	private PullToRefreshScrollView mScrollView;
	@ViewInject(value = R.id.tvAttention)
	private TextView tvAttention;
	@ViewInject(value = R.id.rlBottoms)
	private RelativeLayout rlBottoms;
	@ViewInject(value = R.id.llPriChat1)
	private LinearLayout llPriChat1;
	@ViewInject(value = R.id.llPPteacher)
	private LinearLayout llPPteacher;
	@ViewInject(value = R.id.llBottoms)
	private LinearLayout llBottoms;
	@ViewInject(value = R.id.vPPteacher)
	private View vPPteacher;
	private String id = null;
	private String userId = null;
	private Map data = null;
	private int pageNum = 1;
	private boolean flag = true;
	private Thread mThread = new Thread();
	private List<Map> datas = new ArrayList<Map>();
	private MainGridAdapter mAdapter = null;
	private PersonIconUtil mIconUtil = null;
	private LoginReceiver mLoginReceiver = null;
	/**
	 * Action to resume once login is broadcast: 0 chat, 1 follow, 2 unfollow, -1 none. It is
	 * cleared once resumed, so a later login broadcast does nothing.
	 */
	private int type = -1;
	private boolean isAttention = false;

	@Override
	public void setView() {
		this.setContentView(R.layout.personal_profile_layout);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText("个人介绍");
		btnRight.setBackgroundResource(R.drawable.attention_more);

		// Drawable alpha runs from 0 to 255, so 150 leaves the bottom bar about 59% opaque.
		rlBottoms.getBackground().setAlpha(150);

		// If the map under mapkey is null, id stays null and both requests below still go out.
		data = (Map) getIntent().getExtras().get("mapkey");
		mAdapter = new MainGridAdapter(this, datas, -1);
		mGridView.setAdapter(mAdapter);

		if (data != null) {
			// The key is chosen by priority: mid, then memberId, then id. For example, a map
			// holding memberId 42 and id 7 yields id "42".
			if (data.containsKey("mid")) {
				id = data.get("mid") + "";
			} else if (data.containsKey("memberId")) {
				id = data.get("memberId") + "";
			} else {
				id = data.get("id") + "";
			}
		}
		loadDatas();

		loadStudyList();

		// Only pulling up from the end triggers a refresh, and each refresh loads the next study
		// page.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										UnitUtil.getLabel(PersonalProfileActivity.this));
						// flag is cleared before the request and set back to true by loadStudyList
						// once the request is sent.
						flag = false;
						loadStudyList();
					}
				});

		mIconUtil = new PersonIconUtil(this, 1);
		// The right button's dialog serves as the unfollow menu. Its tvCamera item unfollows, or
		// stores action 2 and opens login first, and tvPicture does nothing.
		mIconUtil.setOnItemListeners(new OnItemListeners() {

			@Override
			public void tvPicture() {
			}

			@Override
			public void tvCamera() {
				if (TextUtils.isEmpty(userId)) {
					IntentUtil.jump(PersonalProfileActivity.this,
							LoginActivity.class);
					type = 2;
				} else {
					cancelAttention();
				}
			}
		});

		mLoginReceiver = new LoginReceiver();
		SendBroadUtil.registerLogin(this, mLoginReceiver);
		mLoginReceiver.setOnReceive(new OnReceive() {

			@Override
			public void onReceive() {
				// Re-reads the user id so the resumed action sends the newly signed-in user rather
				// than the empty one.
				userId = UserUtil.getUserId(PersonalProfileActivity.this);

				switch (type) {
				case 0:
					IntentUtil.jump(PersonalProfileActivity.this,
							ChatActivity.class, data);
					break;
				case 1:
					addAttention();
					break;
				case 2:
					cancelAttention();
					break;
				default:
					break;
				}
				type = -1;
			}
		});
	}

	/**
	 * Fills the views from data, which by this point is the user.get response; nothing happens if
	 * that response gave no map.
	 */
	private void setViewDatas() {
		if (data != null) {
			BitmapUtil.getIntance(this).display(ivPPHead,
					data.get("headimage") + "");
			tvPPName.setText(UnitUtil.getData(data, "nickname"));
			tvPPSign.setText(UnitUtil.getData(data, "aboutme"));
			tvPPIntroduction.setText(UnitUtil.getData(data, "teacherbrief"));
			if (data.containsKey("addressname")) {
				tvPPAddress.setText(UnitUtil.getData(data, "addressname"));
			} else {
				tvPPAddress.setText("暂未开放");
			}
			tvPPLabel.setText(UnitUtil.getData(data, "authflag"));

			// The teacher section and its divider appear only when isteacher is the string true.
			if (UnitUtil.getData(data, "isteacher").equals("true")) {
				llPPteacher.setVisibility(View.VISIBLE);
				vPPteacher.setVisibility(View.VISIBLE);
			} else {
				llPPteacher.setVisibility(View.GONE);
				vPPteacher.setVisibility(View.GONE);
			}

			String gender = UnitUtil.getData(data, "gender");
			// A missing gender hides the icon. 男 picks the male drawable, and any other value
			// picks the female one.
			if (TextUtils.isEmpty(gender)) {
				ivSex.setVisibility(View.GONE);
			} else {
				if (gender.equals("男")) {
					ivSex.setBackgroundResource(R.drawable.male);
				} else {
					ivSex.setBackgroundResource(R.drawable.female);
				}
			}

			// The star shows only when bill is 1.
			if (UnitUtil.getData(data, "bill").equals("1")) {
				ivStar.setVisibility(View.VISIBLE);
			} else {
				ivStar.setVisibility(View.GONE);
			}

			String attflag = UnitUtil.getData(data, "attflag");
			// attflag 1 and 2 both count as followed; any other value, including empty, shows the
			// follow bar.
			if (attflag.equals("1") || attflag.equals("2")) {
				haveAttention();
			} else {
				noAttention();
			}
		}
	}

	/**
	 * 加载列表
	 */
	private void loadStudyList() {
		SignParam sp = new SignParam();
		sp.put("method", "les.studylist");
		sp.put("id", id);
		sp.put("pageSize", "20");
		sp.put("pageNum", pageNum + "");

		// Type 0 routes the response to the grid branch of OnHttpTaskComplete.
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "user.get");
		sp.put("userid", id);
		sp.put("crtuser", userId);

		// Type 1 routes the response to setViewDatas; the signed-in user goes as crtuser, so the
		// reply can include that user's follow state in attflag.
		doRequest(sp.getParams(), 1);
	}

	// 关注
	private void addAttention() {
		SignParam sp = new SignParam();
		sp.put("method", "user.atentionadd");
		sp.put("userid", userId);
		sp.put("auserid", id);
		// Type 2 carries the follow result; the signed-in user is sent as userid and the profile
		// owner as auserid.
		doRequest(sp.getParams(), null, 2, true);
	}

	// 取消关注
	private void cancelAttention() {
		SignParam sp = new SignParam();
		sp.put("method", "user.atentiondel");
		sp.put("userid", userId);
		sp.put("auserid", id);

		// Type 3 carries the unfollow result, with the same two ids as a follow.
		doRequest(sp.getParams(), null, 3, true);
	}

	@OnClick(value = { R.id.llPrivateChat, R.id.rlAttention, R.id.btnLeft,
			R.id.btnRight, R.id.rlBottoms })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBottoms:
			// Tapping the bottom bar starts a chat only when the user is already followed;
			// otherwise the tap does nothing.
			if (isAttention) {
				startChat();
			}
			break;
		case R.id.llPrivateChat:
			startChat();
			break;
		case R.id.rlAttention:
			// Without a login the follow is deferred: type 1 is stored and the login screen
			// opened, and LoginReceiver calls addAttention after login.
			if (TextUtils.isEmpty(userId)) {
				type = 1;
				IntentUtil.jump(PersonalProfileActivity.this,
						LoginActivity.class);
			} else {
				addAttention();
			}
			break;
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			mIconUtil.showCameraDialog(btnRight);
			break;
		}
	}

	private void startChat() {
		// Without a login the chat is deferred as action 0, and the receiver opens ChatActivity
		// with data once login is broadcast.
		if (TextUtils.isEmpty(userId)) {
			type = 0;
			IntentUtil.jump(PersonalProfileActivity.this,
					LoginActivity.class);
		} else {
			IntentUtil.jump(this, ChatActivity.class, data);
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			List<Map> res = getLists(result);
			// A non-empty page is appended and pageNum advances, so the next pull asks for the
			// following page; an empty page only ends the refresh.
			if (res != null && res.size() > 0) {
				datas.addAll(res);
				pageNum++;
				mAdapter.notifyDataSetChanged();
				if (flag) {
					flag = false;
					mScrollView.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}
			} else {
				mScrollView.onRefreshComplete();
			}
			break;
		case 1:
			// data is replaced by the server's profile map, so ChatActivity later receives this
			// map instead of the intent one.
			data = getContent(result);
			setViewDatas();
			break;
		case 2:
			// The layout switches only on success; a failure keeps the current state and shows a
			// toast.
			if (isSuccess(result)) {
				haveAttention();
				ToastUtil.show(this, "关注成功");
			} else {
				ToastUtil.show(this, "关注失败");
			}
			break;
		case 3:
			if (isSuccess(result)) {
				noAttention();
				ToastUtil.show(this, "取消成功");
			} else {
				ToastUtil.show(this, "取消失败");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Followed state hides the follow bar and shows the chat row and the right button that opens
	 * the unfollow dialog; isAttention also lets the bottom bar start a chat.
	 */
	private void haveAttention() {
		isAttention = true;
		llBottoms.setVisibility(View.GONE);
		llPriChat1.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Unfollowed state is the reverse: it hides the right button, so the unfollow dialog cannot be
	 * opened.
	 */
	private void noAttention() {
		isAttention = false;
		llBottoms.setVisibility(View.VISIBLE);
		llPriChat1.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Network errors take the same path as other failures.
		OnHttpFailure(msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		// A failed pull-up ends its refresh; the toast says why.
		mScrollView.onRefreshComplete();
		ToastUtil.show(this, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If unregistering throws, the exception is swallowed and the field is cleared, so
			// destruction still completes.
			unregisterReceiver(mLoginReceiver);
		} catch (Exception e) {
			mLoginReceiver = null;
		}
	}
}
