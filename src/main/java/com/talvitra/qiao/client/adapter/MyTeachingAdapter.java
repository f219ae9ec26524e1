/*
 * Builds a fixed menu of teaching entries. The icon, title, new badge and click target come from
 * parallel TeachingUtil arrays indexed by list position, and only the count comes from the data
 * map. The storage figure given to the constructor belongs to the entry at position 5, which shows
 * it as used space and passes it on when clicked. A fresh click listener is set on each bind
 * because the captured position changes when a row view is recycled.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.TeachingUtil;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.List;
import java.util.Map;

public class MyTeachingAdapter extends RootAdapter<Map> {
	/**
	 * Storage usage as text. It is parsed with UnitUtil.toLong for display and kept raw so it can
	 * be passed on when entry 5 is opened.
	 */
	private String usespace;

	public MyTeachingAdapter(Context context, List<Map> data, String usespace) {
		super(context, data);
		this.usespace = usespace;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater()
					.inflate(R.layout.item_my_teaching, null);
			holder.myTeachingNew = (ImageView) convertView
					.findViewById(R.id.myTeachingNew);
			holder.myTeachingPic = (ImageView) convertView
					.findViewById(R.id.myTeachingPic);
			holder.myTeachingName = (TextView) convertView
					.findViewById(R.id.myTeachingName);
			holder.myTeachingNum = (TextView) convertView
					.findViewById(R.id.myTeachingNum);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map map = getData().get(position);
		// Position indexes the TeachingUtil arrays directly, so each array needs at least as many
		// entries as the data list or this throws ArrayIndexOutOfBoundsException.
		holder.myTeachingPic.setImageResource(TeachingUtil.resId[position]);
		holder.myTeachingName.setText(TeachingUtil.title[position]);
		// Entry 5 shows the used storage space instead of a count
		if (position == 5) {
			holder.myTeachingNum.setText(UnitUtil.FileSize(UnitUtil
					.toLong(usespace)) + "/10G");
		} else {
			holder.myTeachingNum.setText("" + map.get("num"));
		}

		String isNew = TeachingUtil.isNew[position];
		// Only an empty or null isNew hides the badge and any other string shows it. Both branches
		// run, so a recycled row never keeps its old visibility.
		if (TextUtils.isEmpty(isNew)) {
			holder.myTeachingNew.setVisibility(View.GONE);
		} else {
			holder.myTeachingNew.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == 5) {
					IntentUtil.jump(getContext(), TeachingUtil.classId[position], usespace);
				} else {
					IntentUtil.jump(getContext(), TeachingUtil.classId[position]);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView myTeachingNew;
		ImageView myTeachingPic;
		TextView myTeachingName;
		TextView myTeachingNum;
	}

}
