/*
 * Scans storage on a worker thread into MediaBeans, then sets a MediaAdapter on the grid from the
 * UI thread, since views may only be touched there. Each video gets a thumbnail made during the
 * scan, images are kept by file extension, and all other files are dropped.
 */
package com.talvitra.qiao.client.mine;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.talvitra.qiao.client.R;
import com.talvitra.qiao.client.adapter.MediaAdapter;
import com.talvitra.qiao.client.adapter.MediaBean;
import com.talvitra.qiao.client.root.RootActivity;
import com.talvitra.qiao.client.utils.FileNameFilter;
import com.talvitra.qiao.client.utils.FileScanUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择要上传的图片和视频（/sdcard 下）。选中的留在 MediaAdapter.mSelectedImage，点确定以 RESULT_OK 返回
 */
public class MediaSwitcherActivity extends RootActivity {

	@ViewInject(R.id.gvMedia)
	private GridView gvMedia;

	@Override
	public void setView() {
		setContentView(R.layout.activity_media_switcher);
	}

	@Override
	public void initDatas() {
		// 扫描整个 /sdcard 较慢，放在后台线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MediaBean> medias = scan();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gvMedia.setAdapter(new MediaAdapter(MediaSwitcherActivity.this, medias, R.layout.item_media_grid));
					}
				});
			}
		}).start();
	}

	private List<MediaBean> scan() {
		FileNameFilter videoFilter = new FileNameFilter();
		List<MediaBean> medias = new ArrayList<MediaBean>();
		for (Map<String, Object> m : FileScanUtil.getListFiles()) {
			String path = ((File) m.get("file")).getPath();
			if (videoFilter.accept(path)) {
				// Making a thumbnail decodes video frames, which is more costly work kept off the
				// UI thread. The result may be null for a file it cannot read.
				medias.add(new MediaBean(1, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND), path));
			} else if (path.toLowerCase().matches(".+\\.(jpe?g|png|gif|bmp)")) {
				// This branch is reached only by non-video paths whose lowercased name passes the
				// extension pattern. photo.JPG and a.jpeg qualify, while a.jpe does not.
				medias.add(new MediaBean(0, null, path));
			}
		}
		return medias;
	}

	@OnClick(R.id.btnMediaOk)
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void OnHttpTaskComplete(String result, int type) {
	}

	@Override
	public void OnHttpNetWork(String msg) {
	}

	@Override
	public void OnHttpFailure(String msg) {
	}
}
