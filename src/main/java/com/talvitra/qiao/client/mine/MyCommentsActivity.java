/*
 * Lists comments on the user's lessons 20 at a time with pull-to-refresh, and sends a reply to one
 * of them. The adapter's reply button stores the chosen row in `replayItem` and opens the bottom
 * input bar. Send posts the text as request type 1; on success the list is emptied and reloaded
 * from page 1. Request type 0 loads list pages. Emoji picks from the face pager arrive by
 * broadcast through `FaceReceiver` and are appended to the input text.
 */
package com.talvitra.qiao.client.mine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.talvitra.qiao.client.adapter.MyCommentsAdapter;
import com.talvitra.qiao.client.adapter.MyFragmentPagerAdapter;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.FaceReceiver;
import com.talvitra.qiao.client.utils.FaceUtil;
import com.talvitra.qiao.client.utils.SoftInputUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的评论==>快速回复
 */
public class MyCommentsActivity extends RootActivity {
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvMiddleTitle)
	private TextView tvMiddleTitle;
	@ViewInject(R.id.lvMyCommenetsList)
	private PullToRefreshListView lvMyCommenetsList;
	@ViewInject(R.id.llBottom)
	private LinearLayout llBottom;
	@ViewInject(R.id.btnFace)
	private ImageView btnFace;
	@ViewInject(R.id.btnSend)
	private ImageView btnSend;
	@ViewInject(R.id.etReplayContent)
	private EditText etReplayContent;
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;

	@ViewInject(R.id.rb0)
	private RadioButton rb0;
	@ViewInject(R.id.rb1)
	private RadioButton rb1;
	@ViewInject(R.id.rb2)
	private RadioButton rb2;
	@ViewInject(R.id.rb3)
	private RadioButton rb3;

	@ViewInject(R.id.faceLayout)
	private RelativeLayout faceLayout;
	@ViewInject(R.id.vpFaceDialog)
	private ViewPager vpFaceDialog;

	/**
	 * `expanded` mirrors whether `llBottom` is visible; `isFaces` mirrors whether the emoji panel
	 * is open.
	 */
	private boolean expanded = false;
	private boolean isFaces = false;
	private FaceReceiver mReceiver = null;
	/**
	 * Next page to request. It starts at 1 and is incremented after each non-empty page; a value
	 * of 1 also decides whether empty or failure views replace the list.
	 */
	private int pageNum = 1;
	private String userId = null;
	/**
	 * Shared by reference with the adapter, so every change is followed by `notifyDataSetChanged`.
	 */
	private List<Map> datas = new ArrayList<>();
	/**
	 * Set by each `loadDatas`; the first non-empty list reply after that clears it and ends the
	 * pull-to-refresh spinner.
	 */
	private boolean flag = true;
	/**
	 * Used only as the lock object for `notify` in `OnHttpTaskComplete`.
	 */
	private Thread mThread = new Thread();
	private MyCommentsAdapter mAdapter = null;

	@Override
	public void setView() {
		setContentView(R.layout.activity_my_comments);
	}

	@Override
	public void initDatas() {
		userId = UserUtil.getUserId(this);
		btnLeft.setBackgroundResource(R.drawable.back);
		tvMiddleTitle.setText("快速回复");
		// The adapter must exist before `loadDatas`, whose reply fills `datas`, and before
		// `initListerns`, which sets the adapter's reply listener.
		mAdapter = new MyCommentsAdapter(MyCommentsActivity.this, datas);
		lvMyCommenetsList.setAdapter(mAdapter);
		loadDatas();
		initFaces();
		initListerns();
	}

	private void initListerns() {
		lvMyCommenetsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								UnitUtil.getLabel(MyCommentsActivity.this));
						// Pull from top resets to page 1 and marks `isReflesh`, so the reply
						// clears the old rows. Pull from bottom keeps `pageNum` and appends the
						// next page.
						if (lvMyCommenetsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							isReflesh = true;
							pageNum = 1;
							loadDatas();
						} else if (lvMyCommenetsList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							isReflesh = false;
							loadDatas();
						} else {
							lvMyCommenetsList.onRefreshComplete();
						}
					}
				});
		// The failure view's retry button calls this listener, so it must be set.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				loadDatas();
			}
		});
		// Tapping a row hides the keyboard, the input bar and the emoji panel, and restores the
		// face button icon.
		lvMyCommenetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoftInputUtil.hideInputMethod(MyCommentsActivity.this, view);
				if (expanded) {
					closeBottom();
				}
				closeFace();
				btnFace.setBackgroundResource(R.drawable.btn_face_selector);
			}
		});

		// Reply button: remembers the row. An open bar is closed and the keyboard toggled. A
		// closed bar is opened, the keyboard toggled and focus put in the input.
		mAdapter.setBtnReplayListener(new MyCommentsAdapter.BtnOnClickListener() {
			@Override
			public void doOnClickListener(Map data) {
				replayItem = data;
				if (expanded) {
					closeBottom();
					keyBoard();
				} else {
					openBottom();
					keyBoard();
					etReplayContent.setFocusable(true);
					etReplayContent.setFocusableInTouchMode(true);
					etReplayContent.requestFocus();
				}
			}
		});
	}

	/**
	 * Row being replied to; `replay` reads its `lessonId` and `id`.
	 */
	private Map replayItem = null;

	private void replay(String content) {
		SignParam sp = new SignParam();
		sp.put("method", "les.commentreply");
		sp.put("userid", userId);
		// Concatenating with "" turns the map values into strings; a missing key becomes the text
		// "null".
		sp.put("lessonId", replayItem.get("lessonId") + "");
		sp.put("commentId", replayItem.get("id") + "");
		sp.put("content", content);
		// Type 1 routes the reply to case 1 of `OnHttpTaskComplete`. The bar closes at once,
		// before the server answers.
		doRequest(sp.getParams(), null, 1, true);
		closeBottom();
		expanded = false;
		SoftInputUtil.hideInputMethod(MyCommentsActivity.this, btnSend);
	}

	private boolean isReflesh = false;

	private void loadDatas() {
		SignParam sp = new SignParam();
		sp.put("method", "les.teachercommentlist");
		sp.put("memberId", userId);
		// The page size is fixed at 20; the page number comes from `pageNum`.
		sp.put("pageSize", "20");
		sp.put("pageNum", pageNum + "");
		doRequest(sp.getParams(), 0);
		flag = true;
	}

	private void initFaces() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Four emoji pages, 0 to 3, which `onPageSelected` matches to `rb0`–`rb3`.
		fragments.add(new FaceDialogFragment(0));
		fragments.add(new FaceDialogFragment(1));
		fragments.add(new FaceDialogFragment(2));
		fragments.add(new FaceDialogFragment(3));
		vpFaceDialog.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		vpFaceDialog.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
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
		// Touching the input closes the emoji panel so the keyboard can take its place. Returning
		// false lets the EditText still handle the touch.
		etReplayContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isFaces) {
					closeFace();
					btnFace.setBackgroundResource(R.drawable.btn_face_selector);

				}
				return false;
			}
		});

		// Each pick arrives as a map, is turned into display text by `ExpressionUtil.setFace` and
		// is appended at the end of the input.
		mReceiver = new FaceReceiver();
		FaceUtil.registerReceiver(this, mReceiver);
		mReceiver.setOnReceiver(new FaceReceiver.FaceOnReceiver() {
			@Override
			public void onReceiver(Map data) {
				etReplayContent.append(ExpressionUtil.setFace(
						MyCommentsActivity.this, data));
			}
		});

	}

	private void closeBottom() {
		llBottom.setVisibility(View.GONE);
		expanded = false;
	}

	private void openBottom() {
		llBottom.setVisibility(View.VISIBLE);
		expanded = true;
	}

	private void closeFace() {
		ViewGroup.LayoutParams params = faceLayout.getLayoutParams();
		// Collapses the panel to one pixel while it stays in the layout.
		params.height = 1;
		faceLayout.setLayoutParams(params);
		isFaces = false;
	}

	private void openFace() {
		// The new RelativeLayout params replace these, so WRAP_CONTENT pinned to the parent bottom
		// is what applies.
		faceLayout.getLayoutParams().height = 185;
		android.widget.RelativeLayout.LayoutParams relativeParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		faceLayout.setLayoutParams(relativeParams);
		isFaces = true;
	}

	/**
	 * `toggleSoftInput` shows the keyboard if it is hidden and hides it if it is shown, so the
	 * effect depends on the current state.
	 */
	private void keyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@OnClick({ R.id.btnLeft, R.id.btnFace, R.id.btnSend })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnFace:
			// Opening the panel switches the button to the keyboard icon and hides the soft input.
			// Closing it toggles the keyboard back and restores the face icon.
			if (!isFaces) {
				btnFace.setBackgroundResource(R.drawable.keyboard_selector);
				openFace();
				SoftInputUtil.hideInputMethod(MyCommentsActivity.this, btnFace);
			} else {
				closeFace();
				keyBoard();
				btnFace.setBackgroundResource(R.drawable.btn_face_selector);
			}
			break;
		case R.id.btnSend:
			// Trimmed, so whitespace-only text counts as empty and only shows the toast.
			String content = etReplayContent.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				replay(content);
			} else {
				ToastUtil.show(MyCommentsActivity.this, "亲，写点什么吧");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the face receiver; on an exception only the reference is dropped.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			mReceiver = null;
		}
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
		switch (type) {
		case 0:
			// Non-empty page: old rows are cleared first if `isReflesh`, then new rows are
			// appended. For example, the first load fills 20 rows and sets `pageNum` to 2, a
			// pull-up then fetches page 2, and a pull-down resets to page 1 and replaces the rows.
			// An empty page 1 shows the no-data view; an empty later page only stops the spinner.
			List<Map> d = getLists(result);
			if (d != null && d.size() > 0) {
				if (isReflesh) {
					datas.clear();
					mAdapter.notifyDataSetChanged();
				}
				datas.addAll(d);
				mAdapter.notifyDataSetChanged();

				if (flag) {
					flag = false;
					lvMyCommenetsList.onRefreshComplete();
				} else {
					synchronized (mThread) {
						mThread.notify();
					}
				}

				if (pageNum == 1) {
					emptyR.complete(lvMyCommenetsList);
				}
				pageNum++;
			} else {
				if (pageNum == 1) {
					emptyR.noDatas(lvMyCommenetsList, getResources()
							.getString(R.string.no_datas));
				}
				lvMyCommenetsList.onRefreshComplete();
			}
			break;
		case 1:
			// On success the input is cleared and the list is emptied and reloaded from page 1, so
			// the new reply shows.
			if (isSuccess(result)) {
				etReplayContent.getText().clear();
				pageNum = 1;
				datas.clear();
				mAdapter.notifyDataSetChanged();
				loadDatas();
				ToastUtil.show(MyCommentsActivity.this, "回复成功");
			} else {
				ToastUtil.show(MyCommentsActivity.this, "回复失败");
			}
			break;
		}

	}

	@Override
	public void OnHttpNetWork(String msg) {
		// On page 1 the failure view with `msg` replaces the list; its retry calls `loadDatas`.
		// The spinner is always stopped.
		if (pageNum == 1) {
			emptyR.failure(lvMyCommenetsList, msg);
		}
		lvMyCommenetsList.onRefreshComplete();
	}

	@Override
	public void OnHttpFailure(String msg) {
		// Same handling as a network failure.
		if (pageNum == 1) {
			emptyR.failure(lvMyCommenetsList, msg);
		}
		lvMyCommenetsList.onRefreshComplete();
	}

}
