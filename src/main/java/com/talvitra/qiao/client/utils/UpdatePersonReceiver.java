/*
 * Receives SendBroadUtil.UpdatePerson broadcasts and passes their "type" and "data" extras to the
 * listener set with setOnReceive.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdatePersonReceiver extends BroadcastReceiver {

	private OnPublicReceive mOnReceive = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(SendBroadUtil.UpdatePerson)) {
			// A missing type reads as 0 and missing data as null.
			int type = intent.getIntExtra("type", 0);
			String data = intent.getStringExtra("data");
			// The listener is called with no null check, so setOnReceive has to run before a
			// matching broadcast arrives.
			mOnReceive.onReceive(type,data);
		}
	}
	
	public void setOnReceive(OnPublicReceive mOnReceive) {
		this.mOnReceive = mOnReceive;
	}

	public interface OnPublicReceive{
		public void onReceive(int type,String data);
	}
}
