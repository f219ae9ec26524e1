/*
 * Forwards one broadcast action to up to two listeners: a plain callback, and one that takes the
 * map extra. Other actions are ignored. Each listener is optional and is replaced by its setter.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * SendBroadUtil.apply_teacher 的广播；Map 来自 "en"，可为 null
 */
public class PublicReceiver extends BroadcastReceiver {

	private OnPublicReceive mOnReceive = null;
	private OnPublicMapReceive mOnMapReceive = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means a broadcast with a null action is simply ignored.
		if (SendBroadUtil.apply_teacher.equals(intent.getAction())) {
			if (mOnReceive != null) {
				mOnReceive.onReceive();
			}
			// Runs after the plain callback when both listeners are set.
			if (mOnMapReceive != null) {
				mOnMapReceive.onReceive((Map) intent.getSerializableExtra("en"));
			}
		}
	}

	public void setOnReceive(OnPublicReceive mOnReceive) {
		this.mOnReceive = mOnReceive;
	}

	public void setOnMapReceive(OnPublicMapReceive mOnMapReceive) {
		this.mOnMapReceive = mOnMapReceive;
	}

	public interface OnPublicReceive {
		public void onReceive();
	}

	public interface OnPublicMapReceive {
		public void onReceive(Map data);
	}
}
