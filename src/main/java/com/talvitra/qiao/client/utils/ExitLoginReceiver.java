/*
 * Broadcast receiver that forwards the login_exit_register action to an OnExitReceive callback,
 * which setOnReceive must set before a matching broadcast arrives.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExitLoginReceiver extends BroadcastReceiver {

	private OnExitReceive mOnReceive = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (intent.getAction().equals("com.talvitra.qiao.client.login_exit_register")) {
			mOnReceive.onReceive();
		}
	}

	public void setOnReceive(OnExitReceive mOnReceive) {
		this.mOnReceive = mOnReceive;
	}

	public interface OnExitReceive {
		public void onReceive();
	}

}
