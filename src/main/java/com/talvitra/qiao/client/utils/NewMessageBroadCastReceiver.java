package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.Map;

/**
 * Handles new-message broadcasts by loading the message from EMChatManager. It expects a text
 * message whose body is JSON.
 */
public class NewMessageBroadCastReceiver extends BroadcastReceiver {
	private OnNewMessageReceiver messageReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Aborting keeps lower-priority receivers of this ordered broadcast from getting it.
		abortBroadcast();
		String msgid = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgid);
		// The cast assumes a text body; any other body type throws here.
		TextMessageBody tmb = (TextMessageBody) message.getBody();
		Map<String, String> map = ResultUitl.jsonToMap(tmb.getMessage());
		messageReceiver.receiver(map, message);
	}

	public void setOnNewMessageReceiver(OnNewMessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	public interface OnNewMessageReceiver {
		void receiver(Map map, EMMessage message);
	}
}
