// Stand-in for Easemob's TextMessageBody, written from the app's calls: the text of a notice.
package com.easemob.chat;

public class TextMessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
