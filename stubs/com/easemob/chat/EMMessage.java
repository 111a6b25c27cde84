// Stand-in for the chat SDK (not served), written from its callers: one text message.
package com.easemob.chat;

public class EMMessage {
	private final String from, nick, to, text;
	private final long msgTime = System.currentTimeMillis();

	EMMessage(String from, String nick, String to, String text) {
		this.from = from;
		this.nick = nick;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	/** The sender's nick at send time (updateCurrentUserNick), or null. */
	public String getNick() {
		return nick;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
