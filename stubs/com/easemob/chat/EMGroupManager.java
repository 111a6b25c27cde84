// Stand-in for the chat SDK (not served), written from its callers: the in-process group service
// (no network); a group exists once somebody joined it.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new ConcurrentHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Groups live in memory only: nothing to load. */
	public void loadAllGroups() {
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		EMGroup group = groupId == null ? null : groups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在: " + groupId);
		}
		return group;
	}

	/** Adds the current chat user to the group, creating it on the first join. */
	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		if (groupId == null || groupId.length() == 0) {
			throw new EaseMobException("群组不存在");
		}
		EMGroup group = groups.get(groupId);
		// Creating the group here is stub-only; the chat SDK refuses to join a group its server
		// does not have.
		if (group == null) {
			group = new EMGroup();
			groups.put(groupId, group);
		}
		group.addMember(user);
	}
}
