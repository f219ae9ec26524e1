/*
 * Forwards broadcasts with one fixed action to a callback, passing the int "type" extra (0 when
 * absent) and the "data" string extra.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KnowlegeReceiver extends BroadcastReceiver {
	private OnPublicReceive mOnReceive = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.talvitra.qiao.client.Knowlege_update")) {
			int type = intent.getIntExtra("type", 0);
			String data = intent.getStringExtra("data");
			// The callback is not null-checked, so setOnReceive must run before a matching
			// broadcast arrives.
			mOnReceive.onReceive(type, data);
		}
	}

	public void setOnReceive(OnPublicReceive mOnReceive) {
		this.mOnReceive = mOnReceive;
	}

	public interface OnPublicReceive {
		void onReceive(int type, String data);
	}
}
