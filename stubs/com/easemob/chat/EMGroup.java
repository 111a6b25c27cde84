// Stand-in for the chat SDK (not served), written from its callers: a chat group and its members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final List<String> members = new ArrayList<String>();

	synchronized void addMember(String user) {
		if (!members.contains(user)) {
			members.add(user);
		}
	}

	/** A copy of the member ids. */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}
}
