/*
 * Binds upload tasks (FileBean items) to rows that show the name, sizes and percent done, with
 * start/pause and delete buttons, and drives UploadManager from those rows. getView starts any
 * item flagged as uploading whose id is not yet in the isUploading map, so repeated redraws start
 * each task only once. The pause and start buttons update that map, the item's flag and the
 * isUpload guard, then redraw. setSpeed swaps in fresh progress by upload id, deleteUpload removes
 * a task from the manager, the database and the list, and continueUpload clears the map and flags
 * the first item so the next redraw restarts it.
 */
package com.talvitra.qiao.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.root.RootAdapter;
import com.talvitra.qiao.client.sign.FileBean;
import com.talvitra.qiao.client.upload.UploadDBUtil;
import com.talvitra.qiao.client.upload.UploadManager;
import com.talvitra.qiao.client.utils.NetWorkUtil;
import com.talvitra.qiao.client.utils.ToastUtil;
import com.talvitra.qiao.client.utils.UnitUtil;
import com.talvitra.qiao.client.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadingAdapter extends RootAdapter<FileBean> {
	/**
	 * Read once from UserUtil in the constructor and stamped onto every item bound in getView.
	 */
	private String userId = null;
	/**
	 * Guard that allows only one upload to be started from the buttons; the start click sets it
	 * and the pause click clears it.
	 */
	private boolean isUpload = false;// 是否在上传中

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public boolean getUpload() {
		return isUpload;
	}

	public UploadingAdapter(Context context, List<FileBean> data) {
		super(context, data);
		this.userId = UserUtil.getUserId(context);
	}

	public interface IDelete {
		void delete(int position);
	}

	private IDelete mDelete = null;

	private class ViewHolder {
		ImageView ivUploadingDelete;// 删除
		ImageView ivUploadingStartPause;// 开始和暂停
		ProgressBar pbUploading;// 进度
		TextView tvUploadingName;// 文件名
		TextView tvUploadingProgress;// 完成百分比
		TextView tvUploadingSize;// 当前完成大小
		TextView tvUploadingTotal;// 文件总大小
		TextView tvUploadingSpeed;// 上传速度
	}

	/**
	 * Replaces only the first item whose upload id matches, then redraws; an id not in the list
	 * changes nothing. The incoming bean's upload id must not be null, because equals is called on
	 * it.
	 */
	public void setSpeed(FileBean mFileBean) {
		for (int i = 0; i < getData().size(); i++) {
			if (mFileBean.getUploadId().equals(getData().get(i).getUploadId())) {
				getData().set(i, mFileBean);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void deleteUpload(int pos) {
		FileBean data = getData().get(pos);
		try {
			UploadManager.delete(getContext(), data);
			UploadDBUtil.getIntance(getContext()).delete(data);
			if (isUploading.containsKey(data.getUploadId())) {
				isUploading.remove(data.getUploadId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the row leaves the list and the view even when the manager or
			// database delete throws.
			getData().remove(pos);
			notifyDataSetChanged();
		}
	}

	/**
	 * Upload ids that have had UploadManager.start called and have not since been paused, deleted
	 * or cleared; getView checks it so a redraw does not start the same task again.
	 */
	private Map<String, FileBean> isUploading = new HashMap<String, FileBean>();

	public void continueUpload() {
		// Emptying the map lets getView call UploadManager.start again for the first item, which
		// the next lines flag as uploading.
		if (isUploading != null && isUploading.size() > 0) {
			isUploading.clear();
		}
		// An empty list leaves every item unchanged and skips the redraw.
		if (getData().size() > 0) {
			FileBean data = getData().get(0);
			data.setUploading(true);
			getData().set(0, data);
			notifyDataSetChanged();// 更新UI
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_uploading, null);
			vh.ivUploadingDelete = (ImageView) convertView
					.findViewById(R.id.ivUploadingDelete);
			vh.ivUploadingStartPause = (ImageView) convertView
					.findViewById(R.id.ivUploadingStartPause);
			vh.pbUploading = (ProgressBar) convertView
					.findViewById(R.id.pbUploading);
			vh.tvUploadingName = (TextView) convertView
					.findViewById(R.id.tvUploadingName);
			vh.tvUploadingProgress = (TextView) convertView
					.findViewById(R.id.tvUploadingProgress);
			vh.tvUploadingSize = (TextView) convertView
					.findViewById(R.id.tvUploadingSize);
			vh.tvUploadingTotal = (TextView) convertView
					.findViewById(R.id.tvUploadingTotal);
			vh.tvUploadingSpeed = (TextView) convertView
					.findViewById(R.id.tvUploadingSpeed);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final FileBean data = getData().get(position);
		// Stamped on every bind, so the bean carries the user and the row position it was last
		// drawn at.
		data.setUserId(userId);
		data.setPosition(position);
		vh.tvUploadingName.setText(data.getName());
		long size = data.getSize();
		int progress = data.getProgress();
		vh.tvUploadingTotal.setText("/" + UnitUtil.FileSize(size));
		// For example, progress 512 and size 2048 give 0.25, which shows as 25%. The cast
		// truncates, so 0.999 shows 99%. The bar counts in percent, as a size past 2 GB is no int.
		float num = (float) progress / (float) size;
		int result = (int) (num * 100);
		vh.pbUploading.setMax(100);
		vh.pbUploading.setProgress(result);
		vh.tvUploadingSize.setText(UnitUtil.FileSize(progress));
		vh.tvUploadingProgress.setText(result + "%");

		if (data.isStartOK()) {// 开始了
			vh.tvUploadingSpeed.setVisibility(View.GONE);
		} else {// 还没开始
			vh.tvUploadingSpeed.setVisibility(View.VISIBLE);
		}
		// Captured at bind time; the click handler below acts on this value until the row is
		// redrawn.
		final boolean isLoading = data.isUploading();// 是否在上传中
		if (isLoading) {
			// Only the first bind of an uploading item starts it; later redraws find its id in the
			// map.
			if (!isUploading.containsKey(data.getUploadId())) {
				UploadManager.start(mContext, data);
				isUploading.put(data.getUploadId(), data);
			}
			vh.ivUploadingStartPause
					.setImageResource(R.drawable.uploading_pause);
		} else {
			vh.ivUploadingStartPause
					.setImageResource(R.drawable.uploading_start);
		}
		vh.ivUploadingDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDelete != null) {
					mDelete.delete(position);
				}
			}
		});
		vh.ivUploadingStartPause.setTag(vh);
		vh.ivUploadingStartPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network, neither pause nor start runs; the click only shows a toast.
				if (NetWorkUtil.checkNet(mContext)) {
					if (isLoading) {
						UploadManager.pause(mContext, data);
						if (isUploading.containsKey(data.getUploadId())) {
							isUploading.remove(data.getUploadId());
						}
						// Pausing always clears the one-at-a-time guard and saves the cleared flag
						// to the database before the redraw.
						isUpload = false;
						data.setUploading(false);
						UploadDBUtil.getIntance(mContext).save(data);
						notifyDataSetChanged();
					} else {
						// While another upload started from a button still holds the guard, this
						// start is refused with a toast and nothing changes.
						if (getUpload()) {
							ToastUtil.show(getContext(), "每次只能上传一个！");
							return;
						}
						if (!isUploading.containsKey(data.getUploadId())) {
							// The id goes into the map before the redraw, so getView skips its own
							// start call and the task is started once, here.
							isUploading.put(data.getUploadId(), data);
							isUpload = true;
							data.setUploading(true);
							notifyDataSetChanged();
							UploadManager.start(mContext, data);
						}
					}
				} else {
					ToastUtil.show(mContext, "网络不可用！");
				}
			}
		});
		return convertView;
	}

	public void setDelete(IDelete mDelete) {
		this.mDelete = mDelete;
	}
}
