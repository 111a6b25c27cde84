/*
 * Holds one chat room's user id, real name, message, creation time and image URL as plain string
 * fields that only have setters, so a JSON parser or a caller fills them in. Nothing in these
 * lines reads the values back.
 */
package com.easemob.domain;

/**
 * Reply of the chat-room list request; NeedFragment keeps its first room as a ChatRoomsData.
 */
public class ChatRoomListJsonData {

	public static class ChatRoomsData {
		private String userID;
		private String realName;
		private String chatRoomMsg;
		private String createTime;
		private String imageUrl;

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public void setChatRoomMsg(String chatRoomMsg) {
			this.chatRoomMsg = chatRoomMsg;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
