// Stand-in for Easemob's EMMessage, written from the app's calls: a text notice from the stand-in server.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	private final String from;
	private final TextMessageBody body;

	EMMessage(String from, TextMessageBody body) {
		this.from = from;
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return Type.TXT;
	}

	public String getFrom() {
		return from;
	}
}
