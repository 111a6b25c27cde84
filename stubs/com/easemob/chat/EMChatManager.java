// Stand-in for the chat SDK (not served), written from its callers: an in-process chat service
// (no network) holding the logged-in user and the text conversations in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	// group id -> group conversation; "a|b" (sorted users) -> single conversation
	private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
	private volatile String currentUser;
	private volatile String currentNick;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Refuses an empty user or password through onError, else logs the user in. */
	public void login(String user, String pwd, EMCallBack callback) {
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0) {
			callback.onError(-1, "用户名或密码为空");
			return;
		}
		// This stub logs in at once on the caller's thread, while the chat SDK checks with its
		// server and calls back from its own thread.
		currentUser = user;
		currentNick = null;
		callback.onSuccess();
	}

	/** Conversations live in memory only: nothing to load. */
	public void loadAllConversations() {
	}

	/** The nick sent with the user's messages; false when nobody is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentNick = nick;
		return true;
	}

	public void logout() {
		currentUser = null;
		currentNick = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The group's conversation, or the current user's one with user id. */
	public EMConversation getConversation(String id, boolean group) {
		String key = group ? id : pairKey(String.valueOf(currentUser), id);
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(key, conversation);
		}
		return conversation;
	}

	/** Adds a text message from the current user to the conversation with to. */
	public synchronized void sendTextMessage(String to, String text, boolean group) throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		EMMessage message = new EMMessage(currentUser, currentNick, text);
		getConversation(to, group).addMessage(message);
	}

	private static String pairKey(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}
}
