/*
 * Opens ChatActivity's chat screen fixed to one-to-one chat, by returning CHATTYPE_SINGLE as the
 * default chat type.
 */
package com.easemob.activity;

import com.peltetec.facemoney.activity.ChatActivity;

/**
 * One-to-one chat (chatType 1, extras userId, toptitle, userNcik): the chat screen of ChatActivity.
 */
public class SingleChatActivity extends ChatActivity {
	@Override
	protected int defaultChatType() {
		return CHATTYPE_SINGLE;
	}
}
