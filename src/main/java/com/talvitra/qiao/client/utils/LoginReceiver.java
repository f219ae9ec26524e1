/*
 * Calls a no-argument callback when a broadcast with the fixed login_register action arrives;
 * other actions are ignored.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginReceiver extends BroadcastReceiver {
	private OnReceive mOnReceive = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.talvitra.qiao.client.login_register")) {
			// setOnReceive must run first, because the callback is not null-checked.
			mOnReceive.onReceive();
		}
	}

	public void setOnReceive(OnReceive mOnReceive) {
		this.mOnReceive = mOnReceive;
	}

	public interface OnReceive {
		void onReceive();
	}
}
