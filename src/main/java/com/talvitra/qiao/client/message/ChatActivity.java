/*
 * Runs a one-to-one chat screen. It reads the partner from the launching intent's "mapkey" map,
 * loads history in pages of 20 from the server, and hands each typed message to the adapter as
 * request parameters plus a local row. History loading is driven by scrolling to the top, so
 * pageNum, isloading and haveMoreData are shared between getChats, the HTTP callbacks and the
 * scroll listener. Two broadcast receivers feed the screen: one inserts emoticons or deletes text
 * before the cursor, and the other adds the partner's incoming messages or raises a notification
 * for other senders. openFace, closeFace and keyBoard switch between the emoticon panel and the
 * soft keyboard, and isFaces records which one is showing.
 */
package com.talvitra.qiao.client.message;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.ChatAdapter;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.DebugLog;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.FaceReceiver;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.NewMessageBroadCastReceiver;
import com.talvitra.qiao.client.utils.NotifyNewMessageUtil;
import com.talvitra.qiao.client.utils.SoftInputUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类 名 称：ChatActivity 类 描 述：聊天消息
 */
public class ChatActivity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;

	@ViewInject(R.id.lvChat)
	private ListView lvChat;

	@ViewInject(R.id.btnFace)
	private ImageView btnFace;

	@ViewInject(R.id.btnSend)
	private ImageView btnSend;

	@ViewInject(R.id.etChatContent)
	private EditText etChatContent;

	@ViewInject(R.id.faceLayout)
	private RelativeLayout faceLayout;// 表情部分

	@ViewInject(R.id.pbLoadMore)
	private ProgressBar pbLoadMore;

	/**
	 * True while the emoticon panel is open; it decides whether btnFace opens the panel or closes
	 * it and restores the keyboard.
	 */
	private boolean isFaces = false;
	private FaceReceiver mReceiver = null;
	private NewMessageBroadCastReceiver receiver;// 广播接收者（用于监听新消息）
	private String userId = null;
	/**
	 * Next history page to request, starting at 1 and advanced only after a non-empty page
	 * arrives.
	 */
	private int pageNum = 1;
	private String toId = null;
	/**
	 * Set by getChats and cleared on completion or failure, so the scroll listener cannot start a
	 * second request while one is pending.
	 */
	private boolean isloading;
	/**
	 * The same list instance is given to ChatAdapter, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<Map> chatsList = new ArrayList<Map>();
	/**
	 * Cleared once a page returns fewer than 20 rows or none, which stops further loads.
	 */
	private boolean haveMoreData = true;
	private ChatAdapter mAdapter = null;
	private Map data = null;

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

	@Override
	public void setView() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	public void initDatas() {
		// getExtras() returns null when the intent carries no extras, so this line then throws;
		// "id" and "nickname" are both read from this map.
		data = (Map) getIntent().getExtras().get("mapkey");
		// String concatenation turns a missing id into the text "null" rather than a null
		// reference.
		toId = data.get("id") + "";
		userId = UserUtil.getUserId(ChatActivity.this);
		// Chat login runs only when the stored flag is not set; the login callbacks set that flag
		// to true or false.
		if (!UserUtil.getHuanXinLogin(ChatActivity.this)) {
			login();
		}
		btnRight.setVisibility(View.GONE);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(data.get("nickname") + "");
		mAdapter = new ChatAdapter(ChatActivity.this, chatsList);
		lvChat.setAdapter(mAdapter);
		lvChat.setOnScrollListener(new ListScrollListener());
		int count = lvChat.getCount();
		if (count > 0) {
			lvChat.setSelection(count - 1);
		}
		getChats();
		initFaces();
		initReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 登录环信账号
	 */
	private void login() {
		// Both callbacks move to the UI thread before writing the stored flag, and onError also
		// logs the code and message.
		EMChatManager.getInstance().login(userId, "PASSWORD_PLACEHOLDER", new EMCallBack() {

			@Override
			public void onSuccess() {
				ChatActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserUtil.setHuanXinLogin(ChatActivity.this, true);
					}

				});

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				ChatActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserUtil.setHuanXinLogin(ChatActivity.this, false);
						DebugLog.LOGI(message + "code:" + code);
					}

				});
			}
		});
	}

	/**
	 * 联网请求加载数据
	 */
	private void getChats() {
		// Set before the request goes out, so a scroll during the request cannot trigger another.
		isloading = true;
		SignParam sp = new SignParam();
		sp.put("method", "message.quryuser");
		sp.put("userid", userId);
		sp.put("ruserid", toId);
		sp.put("pageNo", pageNum + "");
		// This page size must stay equal to the 20 that OnHttpTaskComplete compares against to
		// detect the last page.
		sp.put("pageSize", 20 + "");
		// Task id 0 is the case that OnHttpTaskComplete handles.
		doRequest(sp.getParams(), 0);
	}

	/**
	 * 发送消息
	 */
	private RequestParams sendChat(String content) {
		// Only builds the request parameters; sendMessage passes them to the adapter.
		SignParam sp = new SignParam();
		sp.put("method", "message.add");
		sp.put("userid", userId);
		sp.put("content", content);
		sp.put("recevier", toId);
		return sp.getParams();
	}

	/**
	 * 刚刚发送的消息集合
	 */
	private Map getMap() {
		// Builds the row for the message just typed by reading etChatContent, so it must be called
		// before the field is cleared.
		Map mapper = new HashMap();
		mapper.put("noSend", 88);
		mapper.put("ttype", 1);
		mapper.put("content", etChatContent.getText().toString().trim());
		mapper.put("creatime", System.currentTimeMillis());
		mapper.put("headimage", UserUtil.getHeadImage(this));
		return mapper;
	}

	/**
	 * 初始化表情
	 */
	private void initFaces() {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		// Four emoticon pages, indexed 0 to 3, matching the four radio buttons.
		FaceDialogFragment fdf0 = new FaceDialogFragment(0);
		FaceDialogFragment fdf1 = new FaceDialogFragment(1);
		FaceDialogFragment fdf2 = new FaceDialogFragment(2);
		FaceDialogFragment fdf3 = new FaceDialogFragment(3);
		list.add(fdf0);
		list.add(fdf1);
		list.add(fdf2);
		list.add(fdf3);
		vpFaceDialog.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), list));
		vpFaceDialog.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the page indicator in step with swipes; any position outside 0 to 3
				// changes nothing.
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
		etChatContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isFaces) {
					closeFace();
				}
				// Returning false leaves the touch unconsumed, so the field still takes focus and
				// places the cursor.
				return false;
			}
		});
		lvChat.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides both the keyboard and the emoticon panel; returning
				// false lets scrolling continue.
				SoftInputUtil.hideInputMethod(ChatActivity.this, v);
				if (isFaces) {
					closeFace();
				}
				return false;
			}
		});
	}

	/**
	 * 接收广播
	 */
	private void initReceiver() {
		mReceiver = new FaceReceiver();
		FaceUtil.registerReceiver(this, mReceiver);
		mReceiver.setOnReceiver(new FaceReceiver.FaceOnReceiver() {

			@Override
			public void onReceiver(Map data) {
				// "face_delete" is the delete key; every other name is turned into an emoticon and
				// appended at the end of the text, not at the cursor.
				String imageName = data.get("imageName") + "";
				if (imageName.equals("face_delete")) {
					// 删除按钮
					String str = etChatContent.getText().toString().trim();
					// The check uses trimmed text, so a field holding only spaces is left
					// unchanged.
					if (!TextUtils.isEmpty(str)) {
						int index = etChatContent.getSelectionStart();
						Editable editable = etChatContent.getText();
						// a face code just before the cursor goes whole; nothing goes at the start
						if (VerifyUtil.matchTwo(editable.subSequence(0, index).toString())) {
							// For example, with the cursor at 10 this removes characters 7 to 9,
							// the three-character code.
							editable.delete(index - 3, index);
						} else if (index > 0) {
							editable.delete(index - 1, index);
						}
					}
				} else {
					// 添加表情
					etChatContent.append(ExpressionUtil.setFace(
							ChatActivity.this, data));
				}
			}
		});
		// 注册广播接收者(用于监听新消息的广播)
		receiver = new NewMessageBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 100 places this receiver among others registered for the same ordered
		// broadcast.
		intentFilter.setPriority(100);
		registerReceiver(receiver, intentFilter);
		// 接收器监听
		receiver.setOnNewMessageReceiver(new NewMessageBroadCastReceiver.OnNewMessageReceiver() {

			@Override
			public void receiver(Map data, EMMessage message) {
				
				String sender = data.get("sender") + "";
				// A message from anyone but the current partner becomes a notification instead of
				// a row.
				if (!sender.equals(toId)) {
					NotifyNewMessageUtil.getIntance(ChatActivity.this)
							.notifyNewMessage(message);
				} else {
					String ttype = data.get("mtype") + "";
					// Of the partner's messages, only mtype "10" is shown; other types are dropped
					// here.
					if (ttype.equals("10")) {
						mAdapter.addDataInFirst(data);
						lvChat.setSelection(lvChat.getCount() - 1);
					}
				}
			}
		});
	}

	/**
	 * 关闭表情
	 */
	private void closeFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		// Collapses the panel to 1 pixel high instead of removing it from the layout.
		params.height = 1;
		faceLayout.setLayoutParams(params);
		isFaces = false;
		btnFace.setBackgroundResource(R.drawable.btn_face_selector);
	}

	/**
	 * 开启表情
	 */
	private void openFace() {
		// 185 is in raw pixels. The panel then gets new params pinned to the parent bottom.
		faceLayout.getLayoutParams().height = 185;
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		faceLayout.setLayoutParams(relativeParams);
		isFaces = true;
		btnFace.setBackgroundResource(R.drawable.keyboard_selector);
		// Opening the panel also hides the keyboard, so only one of the two is shown at a time.
		SoftInputUtil.hideInputMethod(ChatActivity.this, btnFace);
	}

	/**
	 * 唤出键盘
	 */
	private void keyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@OnClick({ R.id.btnSend, R.id.btnLeft, R.id.btnFace })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnFace:
			if (!isFaces) {
				openFace();
			} else {
				closeFace();
				// Closing the panel from its own button brings the keyboard back.
				keyBoard();
			}
			break;
		case R.id.btnSend:
			sendMessage();
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		String str = etChatContent.getText().toString().trim();
		// Empty or whitespace-only text is rejected with a toast, and so is sending while offline.
		if (TextUtils.isEmpty(str)) {
			ToastUtil.show(ChatActivity.this, "不能为空");
		} else if (!NetWorkUtil.checkNet(ChatActivity.this)) {
			ToastUtil.show(ChatActivity.this, "没网络，无法发消息！");
		} else {
			// The request and the local row are handed over before the field is cleared at the
			// end, because getMap reads the field.
			mAdapter.setRequestParams(sendChat(str));
			mAdapter.addDataInFirst(getMap());
			mAdapter.notifyDataSetChanged();
			SoftInputUtil.hideInputMethod(this, btnSend);
			if (isFaces) {
				closeFace();
			}
			etChatContent.getText().clear();
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// Network errors take the same path as failures.
		OnHttpFailure(msg);
	}

	@Override
	public void OnHttpFailure(String msg) {
		// A failed history load lets the next scroll to the top try again.
		isloading = false;
		pbLoadMore.setVisibility(View.GONE);
	}

	@Override
	public void OnHttpTaskComplete(String result, int taskId) {
		switch (taskId) {
		case 0:
			List<Map> lists = getLists(result);
			if (lists != null && lists.size() > 0) {
				// Rows are appended to the shared list, and then pageNum moves on to the next
				// page.
				chatsList.addAll(lists);
				pageNum++;
				mAdapter.notifyDataSetChanged();
				// Selects position size minus 1, for example 19 after a full page of 20.
				lvChat.setSelection(lists.size() - 1);
				// A short page, for example 13 rows, marks the end; a full page of 20 allows one
				// more request even if that request returns nothing.
				if (lists.size() != 20) {
					haveMoreData = false;
				}
			} else {
				// A null or empty result also ends paging.
				haveMoreData = false;
			}
			pbLoadMore.setVisibility(View.GONE);
			isloading = false;
			break;
		}
	}

	/**
	 * 类 名 称：ListScrollListener 类 描 述：监听listview滚动
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Older history loads only when the list settles with its first row visible.
				if (view.getFirstVisiblePosition() == 0) {
					if (!isloading && haveMoreData) {
						pbLoadMore.setVisibility(View.VISIBLE);
						try {
							getChats();
						} catch (Exception e) {
							pbLoadMore.setVisibility(View.GONE);
							isloading = false;
							break;
						}
						try {
							// Pauses the calling thread for 300 ms after each request, and an
							// interruption is ignored.
							Thread.sleep(300L);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Each unregister is guarded separately, so a failure on the first does not skip the
			// second.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
	}
}
