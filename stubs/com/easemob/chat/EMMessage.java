// Stand-in for the chat SDK (not served), written from its callers: one text message.
package com.easemob.chat;

public class EMMessage {
	private final String from, nick, text;

	EMMessage(String from, String nick, String text) {
		this.from = from;
		this.nick = nick;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	/** The sender's nick at send time (updateCurrentUserNick), or null. */
	public String getNick() {
		return nick;
	}

	public String getText() {
		return text;
	}
}
