// Stand-in for Easemob's EMChat, written from the app's calls: init gives EMChatManager the context
// it sends its broadcasts from (message.SQiaoHXSDKHelper.onInit calls it).
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		EMChatManager.getInstance().context = context.getApplicationContext();
	}
}
