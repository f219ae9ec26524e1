/*
 * Shows the user's received comments in a pull-to-refresh list and lets them reply to one. Pages
 * of 20 come from the message.qurycomment request. Pulling down or tapping the new-comment banner
 * reloads from page 1 and replaces the rows, while pulling up appends the next page, and each
 * loaded first page is followed by a message.update request. A comment to reply to arrives through
 * a public broadcast, which stores it and opens the bottom reply bar with its text field, emoji
 * panel and send button. Three broadcast receivers are registered during setup and unregistered in
 * onDestroy.
 */
package com.talvitra.qiao.client.message;

import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.CommentsMessageAdapter;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.mine.FaceDialogFragment;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.FaceReceiver;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.NewMessageBroadCastReceiver;
import com.talvitra.qiao.client.utils.NotifyNewMessageUtil;
import com.talvitra.qiao.client.utils.PublicReceiver;
import com.talvitra.qiao.client.utils.SendBroadUtil;
import com.talvitra.qiao.client.utils.SoftInputUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.utils.VerifyUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCommentsMessageActicity extends RootActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	/** 整个下拉动画布局 **/
	@ViewInject(R.id.lvTeacherList)
	private PullToRefreshListView lvTeacherList;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.llBottom)
	private LinearLayout llBottom;
	@ViewInject(R.id.etReplayContent)
	private EditText etReplayContent;
	@ViewInject(R.id.btnSend)
	private ImageView btnSend;
	@ViewInject(R.id.btnFace)
	private ImageView btnFace;
	@ViewInject(R.id.faceLayout)
	private RelativeLayout faceLayout;
	@ViewInject(R.id.rb0)
	private RadioButton rb0;
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.rb3)
	private RadioButton rb3;
	@ViewInject(R.id.vpFaceDialog)
	private ViewPager vpFaceDialog;
	/** 数据list **/
	private List<Map> comments = new ArrayList<Map>();
	private Thread mThread = new Thread();
	/**
	 * Set after every data request; the next successful non-empty page clears it and ends the
	 * pull-to-refresh animation.
	 */
	private boolean flag = true;
	/**
	 * When true, the next non-empty page replaces the shown rows instead of being appended to
	 * them.
	 */
	private boolean isNewMessage = false;
	/**
	 * 1-based number of the next page to request. It grows by one after each non-empty page, so
	 * after the first load it is 2.
	 */
	private int pageNum = 1;

	/**
	 * Request tags passed to doRequest and handed back as the type argument of OnHttpTaskComplete.
	 */
	private static final int GETDATAS = 0;
	private static final int UPDATEMESSAGE = 1;
	private static final int SENDMESSAGE = 2;
	private String userId;
	private CommentsMessageAdapter mAdapter = null;
	private TextView tvCMNewNum;
	/**
	 * Count of comment messages received while this screen is open, shown in the header banner.
	 */
	private int newMessageNum = 0;

	private PublicReceiver mPublicReceiver = null;
	private FaceReceiver mReceiver = null;
	private NewMessageBroadCastReceiver receiver;

	/**
	 * The comment being replied to, set by the public broadcast; its nickname fills the hint and
	 * its lessonid, referenceid and memberid values fill the reply request.
	 */
	private Map replayMap = null;

	/**
	 * True while the emoji panel is open.
	 */
	private boolean isFaces = false;

	/**
	 * True while the bottom reply bar is visible.
	 */
	private boolean expanded = false;

	@Override
	public void setView() {
		setContentView(R.layout.listview_title_face_send);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText(getResources().getString(R.string.comments));
		mAdapter = new CommentsMessageAdapter(this, comments);

		// The header is inflated before setNewMessage and setListeners run, because both use
		// tvCMNewNum.
		View vHead = LayoutInflater.from(this).inflate(
				R.layout.my_message_head, null);
		tvCMNewNum = (TextView) vHead.findViewById(R.id.tvCMNewNum);
		setNewMessage();
		ListView lvHead = lvTeacherList.getRefreshableView();
		// The header is added before the adapter is set, which older ListView versions require.
		lvHead.addHeaderView(vHead);
		lvHead.setAdapter(mAdapter);
		getDatas();
		setListeners();
		initFaces();
	}

	/** 请求数据 **/
	private void getDatas() {
		// Example: with pageNum 3 this sends pageNo 3 and pageSize 20.
		SignParam sp = new SignParam();
		sp.put("method", "message.qurycomment");
		sp.put("userid", userId);
		sp.put("pageNo", pageNum + "");
		sp.put("pageSize", "20");

		doRequest(sp.getParams(), GETDATAS);
		// Marks that a response is awaited, so OnHttpTaskComplete knows to stop the refresh
		// animation.
		flag = true;
	}

	private void updateMessage() {
		SignParam sp = new SignParam();
		sp.put("method", "message.update");
		sp.put("userid", userId);
		// Type 30 is the same mtype that the new-message receiver counts as a comment.
		sp.put("mtype", "30");

		doRequest(sp.getParams(), UPDATEMESSAGE);
	}

	private void setListeners() {
		lvTeacherList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// 显示最后更新的时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								UnitUtil.getLabel(MyCommentsMessageActicity.this));
						// A pull from the top restarts at page 1 and marks the result to replace
						// the list; a pull from the bottom asks for page pageNum and appends it.
						// Any other mode only stops the animation.
						if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							isNewMessage = true;
							pageNum = 1;
							getDatas();
						} else if (lvTeacherList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							isNewMessage = false;
							getDatas();
						} else {
							lvTeacherList.onRefreshComplete();
						}

					}
				});

		lvTeacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row hides the keyboard, the reply bar and the emoji panel.
				SoftInputUtil.hideInputMethod(MyCommentsMessageActicity.this,
						view);
				if (expanded) {
					closeBottom();
				}
				closeFace();
				btnFace.setBackgroundResource(R.drawable.btn_face_selector);
			}
		});

		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {

			@Override
			public void onClick() {

				// The page number is left unchanged, so after a failed first load this retries
				// page 1.
				getDatas();
			}
		});

		tvCMNewNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the count hides the banner, and the list is then reloaded from page 1
				// with its old rows replaced.
				newMessageNum = 0;
				setNewMessage();
				pageNum = 1;
				isNewMessage = true;
				getDatas();
			}
		});
		receiver = new NewMessageBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
		receiver.setOnNewMessageReceiver(new NewMessageBroadCastReceiver.OnNewMessageReceiver() {

			@Override
			public void receiver(Map data, EMMessage message) {
				// Messages for a different user id go to the notification helper. Messages for
				// this user with mtype 30 raise the banner count, for example from 2 to 3.
				String reUserId = "" + data.get("userId");
				if (!reUserId.equals(userId)) {
					NotifyNewMessageUtil.getIntance(
							MyCommentsMessageActicity.this).notifyNewMessage(
							message);
				} else {
					if (("" + data.get("mtype")).equals("30")) {
						newMessageNum++;
						setNewMessage();
					}
				}
			}
		});

		mPublicReceiver = new PublicReceiver();
		SendBroadUtil.registerPublic(this, mPublicReceiver);
		mPublicReceiver.setOnMapReceive(new PublicReceiver.OnPublicMapReceive() {

			@Override
			public void onReceive(Map data) {
				// Each broadcast toggles the bar, so a second one while it is open closes it.
				replayMap = data;
				openOrclose();
			}
		});
	}

	private void initFaces() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Four emoji pages, each kept in step with one of rb0 to rb3 by the page listener below.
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
			public boolean onTouch(View v, MotionEvent event) {
				if (isFaces) {
					closeFace();
				}
				// Returning false lets the EditText still handle the touch after the emoji panel
				// closes.
				return false;
			}
		});
		mReceiver = new FaceReceiver();
		FaceUtil.registerReceiver(this, mReceiver);
		mReceiver.setOnReceiver(new FaceReceiver.FaceOnReceiver() {

			@Override
			public void onReceiver(Map data) {
				// The delete face removes text before the cursor; any other face is appended at
				// the end of the text.
				if (("" + data.get("imageName")).equals("face_delete")) {
					String content = etReplayContent.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(content)) {
						int index = etReplayContent.getSelectionStart();
						Editable editable = etReplayContent.getText();
						// a face code just before the cursor goes whole; nothing goes at the start
						if (VerifyUtil.matchTwo(editable.subSequence(0, index).toString())) {
							editable.delete(index - 3, index);
						} else if (index > 0) {
							editable.delete(index - 1, index);
						}
					}
				} else {
					etReplayContent.append(ExpressionUtil.setFace(
							MyCommentsMessageActicity.this, data));
				}
			}
		});
	}

	private void openOrclose() {
		// Closing also hides the keyboard. Opening shows the bar, toggles the keyboard and focuses
		// the field, with a hint naming the comment's author.
		if (expanded) {
			closeBottom();
			SoftInputUtil.hideInputMethod(this, llBottom);
		} else {
			openBottom();
			keyBoard();
			etReplayContent.setHint("回复：" + UnitUtil.getData(replayMap, "nickname"));
			etReplayContent.setFocusable(true);
			etReplayContent.setFocusableInTouchMode(true);
			etReplayContent.requestFocus();
		}
	}

	private void closeBottom() {
		llBottom.setVisibility(View.GONE);
		expanded = false;
		closeFace();
	}

	private void openBottom() {
		llBottom.setVisibility(View.VISIBLE);
		expanded = true;
	}

	private void closeFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		// The panel is collapsed to 1 pixel high rather than removed from the layout.
		params.height = 1;
		faceLayout.setLayoutParams(params);
		isFaces = false;
		btnFace.setBackgroundResource(R.drawable.btn_face_selector);
	}

	private void openFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		params.height = 185;
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The panel sticks to the parent's bottom edge.
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		faceLayout.setLayoutParams(relativeParams);
		isFaces = true;
		btnFace.setBackgroundResource(R.drawable.keyboard_selector);
		// The soft keyboard is hidden so that the emoji panel takes its place.
		SoftInputUtil.hideInputMethod(this, btnFace);
	}

	private void setNewMessage() {
		// Example: with 3 new comments the banner shows the number 3; with 0 it is hidden.
		if (newMessageNum > 0) {
			tvCMNewNum.setText("有" + newMessageNum + "条新评论");
			tvCMNewNum.setVisibility(View.VISIBLE);
		} else {
			tvCMNewNum.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws. The exception is caught so the
		// next unregister still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			receiver = null;
		}
		try {
			unregisterReceiver(mPublicReceiver);
		} catch (Exception e) {
			mPublicReceiver = null;
		}
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			mReceiver = null;
		}
	}

	@Override
	public void OnHttpNetWork(String msg) {
		// An error replaces the list only when nothing has loaded yet. Later pages keep the rows
		// already shown and say so in a toast.
		lvTeacherList.onRefreshComplete();
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpFailure(String msg) {
		lvTeacherList.onRefreshComplete();
		// Same rule as OnHttpNetWork: the empty view shows the error only on page 1, and later
		// pages show a toast.
		if (pageNum == 1) {
			emptyR.failure(lvTeacherList, msg);
		} else {
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {

		switch (type) {
		case GETDATAS:
			List<Map> datas = getLists(result);
			if (datas != null && datas.size() > 0) {
				// A reload from page 1 clears the rows before adding the new page, so pulling down
				// does not duplicate rows.
				if (isNewMessage) {
					isNewMessage = false;
					comments.clear();
					mAdapter.notifyDataSetChanged();
				}

				comments.addAll(datas);
				mAdapter.notifyDataSetChanged();
				if (flag) {
					flag = false;
					lvTeacherList.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}

				// Only the first page hides the empty view and sends message.update.
				if (pageNum == 1) {
					emptyR.complete(lvTeacherList);
					updateMessage();
				}
				pageNum++;
			} else {
				// On an empty page the animation ends. The no-data view appears only on page 1; on
				// later pages the rows stay and pageNum is not raised, so the next pull from the
				// bottom asks for the same page again.
				lvTeacherList.onRefreshComplete();
				if (pageNum == 1) {
					emptyR.noDatas(lvTeacherList,
							getResources().getString(R.string.no_datas));
				}
			}
			break;
		case SENDMESSAGE:
			// On success the input is cleared and the list reloads from page 1, replacing its
			// rows.
			if(isSuccess(result)){
				ToastUtil.show(this, "回复成功");
				isNewMessage = true;
				pageNum = 1;
				etReplayContent.getText().clear();
				getDatas();
			}else{
				ToastUtil.show(this, "回复失败");
			}
			break;
		}

	}

	@OnClick({ R.id.btnLeft, R.id.btnFace, R.id.btnSend })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnFace:
			// The face button switches between the emoji panel and the keyboard.
			if (!isFaces) {
				openFace();
			} else {
				closeFace();
				keyBoard();
			}
			break;
		case R.id.btnSend:
			sendMessage();
			break;
		}
	}

	private void sendMessage() {
		// Content that is blank after trimming is refused with a toast, and nothing is sent.
		String content = etReplayContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			replay(content);
		} else {
			ToastUtil.show(this, "亲，写点什么吧");
		}
	}

	private void replay(String content) {
		SignParam sp = new SignParam();
		sp.put("method", "les.commentreply");
		sp.put("userid", userId);
		// These values come from replayMap, which only the public broadcast sets.
		sp.put("lessonId", UnitUtil.getData(replayMap, "lessonid"));
		sp.put("commentId", UnitUtil.getData(replayMap, "referenceid"));
		sp.put("receiver", UnitUtil.getData(replayMap, "memberid"));
		sp.put("content", content);

		doRequest(sp.getParams(), null,SENDMESSAGE,true);
		
		// The bar closes as soon as the request starts, before its result is known.
		closeBottom();
		expanded = false;
		SoftInputUtil.hideInputMethod(this, btnSend);
	}

	private void keyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
