/*
 * Shows contacts sorted into sections headed by '#' and A to Z, with a section title pinned above
 * the list and a touch strip for jumping between sections. initDatas reads the list type, builds
 * the adapter over the contacts list and sends one request. Each non-empty response is appended to
 * that list and re-sorted in place, then indexed by a fresh AlphabetIndexer. The list's adapter
 * and the scroll and touch listeners are attached only then, because all of them read indexer,
 * which is null until the first such response.
 */
package com.talvitra.qiao.client.message;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.ContactAdapter;
import com.talvitra.qiao.client.root.RootFragment;
import com.talvitra.qiao.client.sign.SignParam;
import com.talvitra.qiao.client.utils.ResultUitl;
import com.talvitra.qiao.client.utils.UserUtil;
import com.talvitra.qiao.client.widget.EmptyRelativeLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyContactsFragment extends RootFragment {
	
	@ViewInject(R.id.emptyR)
	private EmptyRelativeLayout emptyR;
	@ViewInject(R.id.rlContent)
	private RelativeLayout rlContent;
	
	/** 总的数据源 */
	private List<Contact> contacts = new ArrayList<Contact>();
	/** alphabetListView 被显示的第一个可见条目的索引 */
	private int lastFirstVisibleItem = -1;
	/** alphabetListView的适配器 */
	private ContactAdapter adapter = null;
	/** 联系人侧边栏的索引器 */
	private AlphabetIndexer indexer = null;
	/** 联系人的ListView */
	@ViewInject(R.id.contacts_list_view)
	private ListView contactsListView = null;
	/** alphabetButton:联系人侧边栏的Button */
	@ViewInject(R.id.alphabetButton)
	private Button alphabetButton = null;
	/** 浮层Toast */
	@ViewInject(R.id.section_toast_layout)
	private RelativeLayout sectionToastLayout = null;
	/** 浮层Toast文本 */
	@ViewInject(R.id.section_toast_text)
	private TextView sectionToastText = null;

	@ViewInject(R.id.title_layout)
	private LinearLayout titleLayout;

	@ViewInject(R.id.title)
	private TextView title;

	private String userId = null;

	/**
	 * Never changed in this class, so every request asks for page 1 and the empty-view branches in
	 * the callbacks always apply.
	 */
	private int pageNum = 1;

	private int type;

	/**
	 * Both are rebuilt on each non-empty response; comparator is created once in initDatas and
	 * must exist before the first sort.
	 */
	private IndexCursor cursor = null;
	private ComparatorContact comparator = null;

	/**
	 * type 0 and 1 each select a request method in getDatas. Any other value sends the request
	 * without a method. The type is kept in the arguments, so a fragment the system recreates
	 * through the no-argument constructor gets it back in initDatas.
	 */
	public MyContactsFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public MyContactsFragment() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.fragment_contacts);
	}

	@Override
	public void initDatas() {
		// Bundle.getInt gives 0 for a missing key, so a fragment without arguments behaves like
		// type 0.
		type = getArguments().getInt("type");
		userId = UserUtil.getUserId(getActivity());
		adapter = new ContactAdapter(getActivity(), contacts);
		comparator = new ComparatorContact();

		getDatas();
		// The retry button repeats the same request with the same page number.
		emptyR.setRefleshListener(new EmptyRelativeLayout.RefleshListener() {
			@Override
			public void onClick() {
				getDatas();
			}
		});

	}

	private void getDatas() {
		SignParam sp = new SignParam();
		switch (type) {
		case 0:
			sp.put("method", "user.myatention");
			break;
		case 1:
			sp.put("method", "user.atentionmy");
			break;
		default:
			break;
		}
		// One page of up to 1000 entries is asked for, since nothing here requests a later page.
		sp.put("pageSize", "1000");
		sp.put("pageNum", pageNum + "");
		sp.put("userid", userId);
		doRequest(sp.getParams(), 0);
	}

	/**
	 * 绑定联系人列表，滚动时让顶部的分组标题跟随变化
	 */
	private void setupContactsListView() {
		contactsListView.setAdapter(adapter);
		// 监听alphabetListView的滚动条
		contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Section of the top row and the first position of the next section; if the top
				// row is the last 'B' entry and 'C' starts right after it, nextSecPosition equals
				// firstVisibleItem + 1.
				int section = indexer.getSectionForPosition(firstVisibleItem);
				int nextSecPosition = indexer.getPositionForSection(section + 1);
				// lastFirstVisibleItem starts at -1, which matches no row, so the first call
				// always resets the margin and sets the letter; after that this runs only when a
				// new row reaches the top.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(section)));
				}
				// When the next section starts directly below the top row, the title is pushed up
				// by as much as that row's bottom edge has crossed into it: titleHeight 40 and
				// bottom 25 give topMargin -15, so the old letter slides out as the new header
				// arrives.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Once the top row is taller than the title again the offset is
							// cleared; the check skips setLayoutParams when it is already 0.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

	}

	/**
	 * 设置alpabet的监听事件
	 */
	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 获得alphabetButton的高度
				int height = alphabetButton.getHeight();
				// 获得当前的Y坐标
				float y = event.getY();
				// 根据缩放的比例获得当前被点的条目的索引
				int sectionPosition = (int) (y / height / 0.037037037f);
				// The touch height fraction is divided into sections: with height 540 and y 110,
				// 110 / 540 / 0.037037037 is about 5.5, truncated to 5, which is 'E'. Touches
				// outside the strip give values beyond 0..26, hence the clamp before charAt.
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 26) {
					sectionPosition = 26;
				}
				String selectAlpha = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(sectionPosition));
				// AlphabetIndexer returns the first row at or after this letter, so a letter with
				// no contacts jumps to the next populated one.
				int position = indexer.getPositionForSection(sectionPosition);
				// DOWN shows the overlay and MOVE only updates it; any other action, such as UP or
				// CANCEL, restores the strip background and hides the overlay. Returning true
				// keeps the gesture's later events coming to this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(selectAlpha);
					contactsListView.setSelection(position);
					break;
				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(selectAlpha);
					contactsListView.setSelection(position);
					break;
				default:
					alphabetButton.setBackgroundResource(R.drawable.a_z);
					sectionToastLayout.setVisibility(View.GONE);
				}
				return true;
			}
		});
	}


	@Override
	public void OnHttpTaskComplete(String result, int type) {
		// The whole list is re-sorted after appending because AlphabetIndexer binary-searches and
		// needs rows in alphabetical order.
		List<Contact> datas = ResultUitl.getContacts(result);
		if (datas != null && datas.size() > 0) {
			contacts.addAll(datas);
			Collections.sort(contacts, comparator);
			// The cursor is built on the adapter and the indexer reads its column 0; both are
			// rebuilt so they cover the new rows.
			cursor = new IndexCursor(adapter);
			indexer = new AlphabetIndexer(cursor, 0, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			adapter.setIndexer(indexer);
			// Until this runs the list has no adapter and the strip has no touch listener; each
			// later non-empty response replaces both listeners.
			setupContactsListView();
			setAlpabetListener();
			if (pageNum == 1) {
				emptyR.complete(rlContent);
			}
		} else {
			// An empty result only shows the no-data view; rows from an earlier response stay in
			// contacts.
			if (pageNum == 1) {
				emptyR.noDatas(rlContent, emptyR.getResources().getString(R.string.no_datas));
			}
		}
	}

	/**
	 * @see com.talvitra.qiao.client.root.RootFragment#OnHttpNetWork(java.lang.String)
	 */
	@Override
	public void OnHttpNetWork(String msg) {
		// Network and server failures are handled alike: the content area is replaced by the error
		// view with the message.
		if (pageNum == 1) {
			emptyR.failure(rlContent, msg);
		}
	}

	/**
	 * @see com.talvitra.qiao.client.root.RootFragment#OnHttpFailure(java.lang.String)
	 */
	@Override
	public void OnHttpFailure(String msg) {
		if (pageNum == 1) {
			emptyR.failure(rlContent, msg);
		}
	}
}
