/*
 * onCreate reads the extras and closes the screen when no chat user is logged in or the target id
 * is empty. For a group chat it joins the group, then binds the conversation to the list. Sending
 * and the transfer result both go through sendText, and refresh re-reads every message of the
 * conversation into the list the adapter reads. The transfer button first looks up the other user
 * by chat id, then opens TradActivity for a result.
 */
package com.peltetec.facemoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.alibaba.fastjson.JSON;
import com.easemob.utils.ToastUtils;
import com.peltetec.facemoney.DemoApplication;
import com.peltetec.facemoney.R;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen. chatType 2 (this class): the group chat of extra groupId, joined on opening.
 * chatType 1 (SingleChatActivity): the chat with extra userId; userNcik names the current user.
 * toptitle is the title. Each message is shown with its sender. A single chat offers 转账 to the
 * other user (TradActivity) and then sends the amount as a message.
 */
public class ChatActivity extends BaseActivity {
	/**
	 * These values arrive in the chatType extra; any value other than CHATTYPE_GROUP is treated as
	 * a single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	@ViewInject(R.id.left_image)
	ImageView back;
	@ViewInject(R.id.middl_text)
	TextView title;
	@ViewInject(R.id.chat_list)
	ListView listView;
	@ViewInject(R.id.chat_input)
	EditText input;
	@ViewInject(R.id.chat_trad)
	View trad;

	private boolean group;
	private String toChatId;
	private String toptitle;
	private String myName;
	private EMConversation conversation;
	/**
	 * Replaced, not edited, by refresh(). The adapter reads this field on each call, so
	 * notifyDataSetChanged alone shows the new list.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected int getContnetLayout() {
		return R.layout.activity_chat;
	}

	/**
	 * Chat type used when the intent carries no chatType; a subclass overrides this to open single
	 * chats by default.
	 */
	protected int defaultChatType() {
		return CHATTYPE_GROUP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		back.setVisibility(View.VISIBLE);
		toptitle = getIntent().getStringExtra("toptitle");
		title.setText(toptitle);
		group = getIntent().getIntExtra("chatType", defaultChatType()) == CHATTYPE_GROUP;
		toChatId = getIntent().getStringExtra(group ? "groupId" : "userId");
		myName = getIntent().getStringExtra("userNcik");
		if (TextUtils.isEmpty(myName)) {
			myName = DemoApplication.getInstance().getHXNickName();
		}
		if (TextUtils.isEmpty(myName)) {
			myName = "我";
		}
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			ToastUtils.show(this, "未登录聊天服务器");
			finish();
			return;
		}
		if (TextUtils.isEmpty(toChatId)) {
			ToastUtils.show(this, "会话不存在");
			finish();
			return;
		}
		if (group) {
			try {
				// Runs synchronously; on failure the screen closes before any conversation is
				// bound.
				EMGroupManager.getInstance().joinGroup(toChatId);
			} catch (EaseMobException e) {
				ToastUtils.show(this, "加入群聊失败");
				finish();
				return;
			}
		}
		trad.setVisibility(group ? View.GONE : View.VISIBLE);
		// Uses the same id and group flag as every send, so sent messages show up here on refresh.
		conversation = EMChatManager.getInstance().getConversation(toChatId, group);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refresh();
	}

	@OnClick(R.id.left_image)
	private void back(View view) {
		onBackPressed();
	}

	@OnClick(R.id.chat_send)
	private void send(View view) {
		String text = input.getText().toString();
		// Whitespace-only text is ignored, but non-blank text is sent untrimmed.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		if (sendText(text)) {
			// The input is cleared only when sending succeeded, so a failed message stays
			// editable.
			input.setText("");
		}
	}

	/**
	 * Shared by the send button and the transfer result. On failure it shows the exception's
	 * message, and it reports success to the caller.
	 */
	private boolean sendText(String text) {
		try {
			EMChatManager.getInstance().sendTextMessage(toChatId, text, group);
			refresh();
			return true;
		} catch (EaseMobException e) {
			ToastUtils.show(this, e.getMessage());
			return false;
		}
	}

	@OnClick(R.id.chat_trad)
	private void trad(View view) {
		// The chat id is exchanged for the app's user id, which TradActivity needs as toUserId.
		AppRequest.getUserFromHX(this, toChatId, new SimpleCallBack(this) {
			@Override
			public void ok(String t) {
				MUser user = JSON.parseObject(t, MUser.class);
				startActivityForResult(new Intent(ChatActivity.this, TradActivity.class).putExtra("toUserId", user.userId), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2222 sends a message, built from the count extra (0 when absent), e.g.
		// count 50 sends 转账50共享币.
		if (resultCode == 2222) {
			sendText("转账" + data.getIntExtra("count", 0) + "共享币");
		}
	}

	private void refresh() {
		messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/** The current user by myName, the other of a single chat by the title, else nick or id. */
	private String senderName(EMMessage message) {
		// The user's own messages are recognised by comparing the sender with the logged-in chat
		// user.
		if (message.getFrom().equals(EMChatManager.getInstance().getCurrentUser())) {
			return myName;
		}
		// In a single chat every other message comes from the one partner, so the screen title
		// names them.
		if (!group && !TextUtils.isEmpty(toptitle)) {
			return toptitle;
		}
		return TextUtils.isEmpty(message.getNick()) ? message.getFrom() : message.getNick();
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			EMMessage message = getItem(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(senderName(message));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(message.getText());
			return convertView;
		}
	}
}
