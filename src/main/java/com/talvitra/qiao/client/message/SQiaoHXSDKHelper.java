/*
 * Initializes the EMChat SDK singleton with the given context and always returns true.
 */
package com.talvitra.qiao.client.message;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 初始化环信（聊天替身）
 */
public class SQiaoHXSDKHelper {

	public boolean onInit(Context context) {
		EMChat.getInstance().init(context);
		return true;
	}
}
