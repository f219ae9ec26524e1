/*
 * Shows private-letter conversations as swipeable rows. Each row is a horizontal
 * StarTeacherScrollView whose content panel is stretched to the screen width, which leaves a
 * delete button that is reached by scrolling right. Whether a row is swiped open is stored in its
 * data map under "open" and restored on every bind, and scroll callbacks report changes through
 * updateLR. Taps on the content go to a ContentListener and taps on delete go to a DeleteListener,
 * and the owner sets both through the setters.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.BitmapUtil;
import com.talvitra.qiao.client.utils.ExpressionUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.widget.CircularImageView;
import com.talvitra.qiao.client.widget.StarTeacherScrollView;

import java.util.List;
import java.util.Map;

public class PrivateLetterAdapter extends RootAdapter<Map> {

	/**
	 * The delete button calls this without a null check, so setDeleteListener must run before the
	 * list is shown.
	 */
	private DeleteListener mDeleteListener = null;
	/**
	 * Tapping a closed row calls this without a check, so it must be set first with
	 * setContentListener.
	 */
	private ContentListener mContentListener = null;

	public PrivateLetterAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.mDeleteListener = deleteListener;
	}

	public void setContentListener(ContentListener contentListener) {
		this.mContentListener = contentListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_private_letter,
					null);
			holder = new ViewHolder();
			holder.priLetterHead = (CircularImageView) convertView
					.findViewById(R.id.priLetterHead);
			holder.tvPriLetterName = (TextView) convertView
					.findViewById(R.id.tvPriLetterName);
			holder.tvPriLetterTime = (TextView) convertView
					.findViewById(R.id.tvPriLetterTime);
			holder.tvPriLetterContent = (TextView) convertView
					.findViewById(R.id.tvPriLetterContent);
			holder.tvPriLetterNum = (TextView) convertView
					.findViewById(R.id.tvPriLetterNum);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			holder.rlPriLetter = (RelativeLayout) convertView
					.findViewById(R.id.rlPriLetter);
			holder.hScrollView = (StarTeacherScrollView) convertView
					.findViewById(R.id.hScrollView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map map = getData().get(position);
		BitmapUtil.getIntance(mContext).display(holder.priLetterHead,
				"" + map.get("headimage"));
		holder.tvPriLetterName.setText("" + map.get("nickname"));
		holder.tvPriLetterContent.setText(ExpressionUtil.getExStr(mContext,
				"" + map.get("content")));
		holder.tvPriLetterTime.setText(UnitUtil.formatMonthDayTime(""
				+ map.get("creatime")));
		// A newcount of 0 or less hides the unread badge, and a newcount of 3 shows "3".
		int newcount = UnitUtil.toInt("" + map.get("newcount"));
		if (newcount > 0) {
			holder.tvPriLetterNum.setText(newcount + "");
			holder.tvPriLetterNum.setVisibility(View.VISIBLE);
		} else {
			holder.tvPriLetterNum.setVisibility(View.GONE);
		}
		// Content row fills the screen width so the delete button sits off-screen
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rlPriLetter
				.getLayoutParams();
		lp.width = UnitUtil.getWidth(getContext());
		holder.rlPriLetter.setLayoutParams(lp);

		// Rows without an "open" key start closed. When the key is present, its value must be a
		// Boolean or the cast throws ClassCastException.
		boolean open = false;
		if (map.containsKey("open")) {
			open = (Boolean) map.get("open");
		}
		if (open) {
			holder.hScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		} else {
			holder.hScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
		}

		// The scroll view is stored on the content panel so the click handler can get it back from
		// the clicked view instead of holding the holder.
		holder.rlPriLetter.setTag(holder.hScrollView);
		holder.rlPriLetter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StarTeacherScrollView sts = (StarTeacherScrollView) v
						.getTag();
				// When isRight is true, the tap only scrolls back to the left (closed) position
				// instead of opening the letter.
				if (sts.isRight()) {
					sts.fullScroll(HorizontalScrollView.FOCUS_LEFT);
				} else {
					mContentListener.content(position, map);
					// Clearing newcount and notifying the adapter rebinds the list, so this row's
					// unread badge is hidden on the next getView.
					map.put("newcount", "0");
					getData().set(position, map);
					notifyDataSetChanged();
				}
			}
		});

		// onRight and onLeft pass this row's position to updateLR with true and false
		// respectively, recording which way the row was last scrolled. onScroll does nothing.
		holder.hScrollView
				.setOnScrollListener(new StarTeacherScrollView.OnScrollListener() {

					@Override
					public void onScroll() {

					}

					@Override
					public void onRight() {
						updateLR(position, true);
					}

					@Override
					public void onLeft() {
						updateLR(position, false);
					}
				});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteListener.delete(position, map);
			}
		});

		return convertView;
	}

	private class ViewHolder {

		CircularImageView priLetterHead;
		TextView tvPriLetterName;
		TextView tvPriLetterTime;
		TextView tvPriLetterContent;
		TextView tvPriLetterNum;
		Button btnDelete;
		RelativeLayout rlPriLetter;
		StarTeacherScrollView hScrollView;
	}

	/**
	 * Receives the position and map of the row whose delete button was pressed.
	 */
	public interface DeleteListener {
		void delete(int position, Map map);
	}

	/**
	 * Receives the position and map of a closed row whose content was tapped, before that row's
	 * unread count is cleared.
	 */
	public interface ContentListener {
		void content(int position, Map map);
	}
}
