/*
 * Receives the emoji-pick broadcast that FaceUtil.send emits and passes its map to the
 * FaceOnReceiver given through setOnReceiver.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * @FileName: FaceReceiver.java
 * @Package: com.talvitra.qiao.client.utils
 * @Description: 表情广播
 */
public class FaceReceiver extends BroadcastReceiver {

	private FaceOnReceiver mFaceOnReceiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (FaceUtil.IMAGENAME.equals(intent.getAction())) {
			// Expects the "en" extra, which FaceUtil.send adds only when it is given a non-null
			// map.
			Map data = (Map) intent.getExtras().get("en");
			mFaceOnReceiver.onReceiver(data);
		}
	}

	public void setOnReceiver(FaceOnReceiver mFaceOnReceiver) {
		this.mFaceOnReceiver = mFaceOnReceiver;
	}

	public interface FaceOnReceiver {
		public void onReceiver(Map data);
	}

}
