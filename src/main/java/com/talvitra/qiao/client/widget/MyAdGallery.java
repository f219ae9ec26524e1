/*
 * Auto-rotating image gallery with one dot per item. start stores the items and dot container,
 * adds the dots, installs an adapter and listeners, and then starts a timer that advances one page
 * every three seconds. Selecting a page recolours the dots. stopTimer and clear pause the
 * rotation, and startTimer resumes it.
 */
package com.talvitra.qiao.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvitra.qiao.client.utils.BitmapUtil;

import java.util.List;
import java.util.Map;

/**
 * 自动轮播的广告图（type 0 首页广告，1 商品图片；图片地址取 picurl），下方一排圆点指示当前页
 */
public class MyAdGallery extends Gallery {

	private static final long DELAY = 3000;
	private List<Map> mItems;
	private LinearLayout mDots;
	private MyOnItemClickListener mListener;

	/**
	 * Re-posts itself after each step, so the rotation continues until the callback is removed.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// Wraps back to the first page: with 3 items, position 2 moves to 0.
			setSelection((getSelectedItemPosition() + 1) % mItems.size());
			postDelayed(this, DELAY);
		}
	};

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	public void start(final Context context, final List<Map> items, LinearLayout dotContainer, final int type) {
		mItems = items;
		mDots = dotContainer;
		// The dot size is 8 dp in pixels, for example 12 px at density 1.5, with half that as the
		// left and right margin.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			// Dots are appended, so call clear before calling start again, or the dots double.
			dotContainer.addView(dot, lp);
		}
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
				iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Type 0 stretches the image to fill the view; other types keep its aspect ratio
				// inside the view.
				iv.setScaleType(type == 0 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
				// Prefixing with "" turns a missing picurl into the text "null".
				BitmapUtil.getIntance(context).display(iv, "" + items.get(position).get("picurl"));
				return iv;
			}
		});
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < mDots.getChildCount(); i++) {
					// Builds a new oval per dot on each selection, white for the current page and
					// gray for the rest. Dots have no background until the first selection.
					GradientDrawable d = new GradientDrawable();
					d.setShape(GradientDrawable.OVAL);
					d.setColor(i == position ? Color.WHITE : Color.GRAY);
					mDots.getChildAt(i).setBackground(d);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		startTimer();
	}

	public void startTimer() {
		// Removing first keeps only one pending step, so repeated calls do not speed up the
		// rotation.
		stopTimer();
		postDelayed(mNext, DELAY);
	}

	public void stopTimer() {
		removeCallbacks(mNext);
	}

	/**
	 * 停止轮播并清空圆点，之后可再 start
	 */
	public void clear() {
		stopTimer();
		if (mDots != null) {
			mDots.removeAllViews();
		}
	}
}
