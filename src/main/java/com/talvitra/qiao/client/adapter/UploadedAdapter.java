/*
 * Lists uploaded files as rows whose content depends on the upload type, with a hidden operations
 * panel for rename and delete. The "open" flag in a row's map decides whether the panel shows. The
 * more icon calls updateItem with the row position and true, rename goes through
 * IntentUtil.NiceNameOrPhone, and delete goes through an IDelete callback. Visibility and text are
 * rewritten on every bind, so recycled rows do not keep another item's panel state.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.utils.IntentUtil;
import com.talvitra.qiao.client.utils.UnitUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadedAdapter extends RootAdapter<Map> {

	/**
	 * The delete control calls this without a null check, so setDelete must be given an IDelete
	 * before rows are shown.
	 */
	private IDelete mDelete = null;

	public UploadedAdapter(Context context, List<Map> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_uploaded, null);
			holder.tvUploadedName = (TextView) convertView
					.findViewById(R.id.tvUploadedName);
			holder.tvUploadedState = (TextView) convertView
					.findViewById(R.id.tvUploadedState);
			holder.tvUploadedSize = (TextView) convertView
					.findViewById(R.id.tvUploadedSize);
			holder.tvUploadedTime = (TextView) convertView
					.findViewById(R.id.tvUploadedTime);
			holder.tvReName = (TextView) convertView.findViewById(R.id.tvReName);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
			holder.ivUploadedMore = (ImageView) convertView
					.findViewById(R.id.ivUploadedMore);
			holder.rlOperation = (RelativeLayout) convertView
					.findViewById(R.id.rlOperation);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map map = getData().get(position);
		boolean open = false;
		// Rows without an "open" key are closed. When the key is present, its value must be a
		// Boolean for the cast to succeed.
		if (map.containsKey("open")) {
			open = (Boolean) map.get("open");
		}

		// The type decides what the row shows. Video shows a transcoding status and the size, Url
		// shows its src in place of a size, and Image or any other type hides the status and shows
		// the size after UnitUtil.toLong and FileSize.
		String type = ""+map.get("type");
		if (type.equals("Video")) {
			holder.tvUploadedState.setVisibility(View.VISIBLE);
			String status = ""+map.get("status");
			// Each of the three known status values is mapped to its own fixed label.
			if (status.equals("processing")) {
				holder.tvUploadedState.setText("视频转码中");
			} else if (status.equals("ready")) {
				holder.tvUploadedState.setText("准备就绪");
			} else if (status.equals("error")) {
				holder.tvUploadedState.setText("视频转码失败");
			}
			holder.tvUploadedSize.setText(UnitUtil.FileSize(UnitUtil.toLong(""+map.get("size"))));
		} else if (type.equals("Image")) {
			holder.tvUploadedState.setVisibility(View.GONE);
			holder.tvUploadedSize.setText(UnitUtil.FileSize(UnitUtil.toLong(""+map.get("size"))));
		} else if (type.equals("Url")) {
			holder.tvUploadedState.setVisibility(View.GONE);
			holder.tvUploadedSize.setText(""+map.get("src"));
		} else {
			holder.tvUploadedState.setVisibility(View.GONE);
			holder.tvUploadedSize.setText(UnitUtil.FileSize(UnitUtil.toLong(""+map.get("size"))));
		}

		final String name = ""+map.get("name");
		holder.tvUploadedName.setText(name);
		holder.tvUploadedTime.setText(UnitUtil.formatMonthDayTime(""
				+ map.get("uploadtime")));

		if (open) {
			holder.rlOperation.setVisibility(View.VISIBLE);
		} else {
			holder.rlOperation.setVisibility(View.GONE);
		}

		holder.ivUploadedMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateItem(position, true);
			}
		});

		holder.tvReName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the argument map for NiceNameOrPhone: type 2, the current name as value,
				// and the id converted to a string.
				Map bundle = new HashMap();
				bundle.put("type", 2);
				bundle.put("value", name);
				bundle.put("id", ""+map.get("id"));
				IntentUtil.NiceNameOrPhone(getContext(), bundle);
			}
		});

		holder.tvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the position is reported, so the owner must look the item up in its own
				// list.
				mDelete.delete(position);
			}
		});

		return convertView;
	}

	public void setDelete(IDelete delete) {
		this.mDelete = delete;
	}

	private class ViewHolder {
		TextView tvUploadedName;
		TextView tvUploadedState;
		TextView tvUploadedSize;
		TextView tvUploadedTime;
		TextView tvReName;
		TextView tvDelete;
		ImageView ivUploadedMore;
		RelativeLayout rlOperation;
	}
	
	/**
	 * Callback for the delete control, which receives the row position.
	 */
	public interface IDelete{
		void delete(int position);
	}
}
