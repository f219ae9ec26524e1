package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles new-message broadcasts by loading the message from EMChatManager. A text message's body
 * is read as JSON.
 */
public class NewMessageBroadCastReceiver extends BroadcastReceiver {
	private OnNewMessageReceiver messageReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Aborting keeps lower-priority receivers of this ordered broadcast from getting it.
		abortBroadcast();
		String msgid = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgid);
		// Only a text message has a JSON body; any other type gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if (message.getType() == EMMessage.Type.TXT)
			map = ResultUitl.jsonToMap(((TextMessageBody) message.getBody()).getMessage());
		messageReceiver.receiver(map, message);
	}

	public void setOnNewMessageReceiver(OnNewMessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	public interface OnNewMessageReceiver {
		void receiver(Map map, EMMessage message);
	}
}
