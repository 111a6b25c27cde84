/*
 * Drives the app's chat screens end to end under Robolectric through AppDriver. In each test one
 * user posts an offer with BoardTest.offer, a second user logs in, opens the newest offer from the
 * need tab and reaches a single or group chat from its detail screen. The helpers openNewestOffer,
 * send, messages, row and back wrap these UI steps, so each test is a run of clicks, each followed
 * by a wait, because activities and list contents appear asynchronously. The tests check the chat
 * list adapter's rows, the offer detail, coin totals read back from the backend's account detail
 * call, and the chat manager's state after logout.
 */
package com.peltetec.facemoney;

import static com.peltetec.facemoney.AppDriver.text;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.Login;
import com.easemob.activity.MainActivity;
import com.easemob.activity.SingleChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.secondview.SecondViewSetUp;
import com.peltetec.facemoney.activity.ChatActivity;
import com.peltetec.facemoney.activity.GoodDetailActivity;
import com.peltetec.facemoney.activity.TradActivity;
import com.peltetec.facemoney.activity.UserActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own driver.
	 */
	final AppDriver app = new AppDriver();

	/**
	 * Switches to the need tab, waits until its list is present with more than two entries, clicks
	 * the first row below any header views and returns the detail screen. Because the final wait
	 * requires the offer's title on the detail, callers depend on the offer just posted being
	 * listed first.
	 */
	GoodDetailActivity openNewestOffer(MainActivity main, String title) {
		main.findViewById(R.id.tab_need).performClick();
		// The null check comes first because the tab's list may not be inflated yet right after
		// the click.
		assertTrue(app.waitFor(() -> main.findViewById(R.id.lv_commandpager) != null
				&& ((ListView) main.findViewById(R.id.lv_commandpager)).getCount() > 2));
		ListView list = (ListView) main.findViewById(R.id.lv_commandpager);
		// Position getHeaderViewsCount() is the first row after the headers; the view and id
		// passed are only forwarded to the item click listener.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		GoodDetailActivity detail = app.waitForActivity(GoodDetailActivity.class);
		assertTrue(app.waitFor(() -> text(detail, R.id.name_type).equals("提供: " + title)));
		return detail;
	}

	/**
	 * Types the text and presses send without waiting, so callers can read the list count straight
	 * after and see whether a row was added.
	 */
	ChatActivity send(ChatActivity chat, String message) {
		((EditText) chat.findViewById(R.id.chat_input)).setText(message);
		chat.findViewById(R.id.chat_send).performClick();
		return chat;
	}

	static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_list);
	}

	/**
	 * Presses back on whichever activity is on top and lets pending work run, so the next
	 * waitForActivity sees the screen underneath.
	 */
	void back() {
		app.current().onBackPressed();
		app.settle();
	}

	@Test
	public void singleChatMessageIsListedWhenTheChatOpensAgain() throws Exception {
		// The owner is created first; the second user then logs in, so the chat opened from the
		// detail is with the owner.
		BoardTest.offer(AppDriver.newUser("李四"), "2", "单车", "");
		GoodDetailActivity detail = openNewestOffer(app.logIn(AppDriver.newUser("王五"), "123456"), "单车");
		// information_center opens the owner's profile screen, whose single_talk button is only
		// checked and clicked once it is shown.
		detail.findViewById(R.id.information_center).performClick();
		UserActivity user = app.waitForActivity(UserActivity.class);
		assertTrue(app.waitFor(() -> user.findViewById(R.id.single_talk).getVisibility() == View.VISIBLE));
		user.findViewById(R.id.single_talk).performClick();
		ChatActivity chat = app.waitForActivity(SingleChatActivity.class);
		assertEquals("李四", text(chat, R.id.middl_text));
		// Whitespace-only text adds no row; one real message then adds exactly one row and empties
		// the input box.
		assertEquals(0, messages(send(chat, "  ")).getCount());
		assertEquals(1, messages(send(chat, "你好")).getCount());
		assertEquals("", text(chat, R.id.chat_input));
		// Two backs leave the chat and then the profile, landing on the offer detail, whose own
		// single_talk opens the same conversation directly.
		back();
		back();
		app.waitForActivity(GoodDetailActivity.class).findViewById(R.id.single_talk).performClick();
		ListView list = messages(app.waitForActivity(SingleChatActivity.class));
		// The message is still there when the chat reopens: one row, with the sender's nick in
		// text1 and the body in text2.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("你好", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void openingAnItemsGroupChatShowsOneVisitorOnItsDetail() throws Exception {
		BoardTest.offer(AppDriver.newUser("赵六"), "2", "雨伞", "");
		MainActivity main = app.logIn(AppDriver.newUser("钱七"), "123456");
		GoodDetailActivity detail = openNewestOffer(main, "雨伞");
		// A fixed pause and then settle let the detail's visitor count request finish before the
		// empty count is asserted.
		Thread.sleep(500);
		app.settle();
		// Before anyone has opened the group chat, the visitor count text is empty.
		assertEquals("", text(detail, R.id.inviting_count));
		detail.findViewById(R.id.group_talk).performClick();
		ChatActivity group = app.waitForActivity(ChatActivity.class);
		assertEquals("赵六", text(group, R.id.middl_text));
		// An empty message adds no row to the group chat either.
		assertEquals(0, messages(send(group, "")).getCount());
		back();
		back();
		// Opening the offer again after leaving its group chat shows one visitor, the user who
		// just opened it.
		GoodDetailActivity again = openNewestOffer(app.waitForActivity(MainActivity.class), "雨伞");
		assertTrue(app.waitFor(() -> text(again, R.id.inviting_count).equals("1人正在访问")));
	}

	static String row(ChatActivity chat, int position, int id) {
		View row = messages(chat).getAdapter().getView(position, null, messages(chat));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the account detail endpoint as this user, with the user id taken from AppDriver.enter,
	 * and returns the totalFm field of the reply's data object.
	 */
	static String total(String mobile) throws Exception {
		String count = AppDriver.callAs(mobile, "/account/detail", "userId=" + AppDriver.enter(mobile, "userId"));
		return JSON.parseObject(count).getJSONObject("data").getString("totalFm");
	}

	@Test
	public void groupMessageShowsItsSendersNickToAnotherMember() throws Exception {
		String owner = AppDriver.newUser("周九");
		BoardTest.offer(owner, "2", "帐篷", "");
		// A second user opens the offer's group chat and posts one message, then backs out to the
		// main screen.
		openNewestOffer(app.logIn(AppDriver.newUser("吴十"), "123456"), "帐篷").findViewById(R.id.group_talk).performClick();
		send(app.waitForActivity(ChatActivity.class), "有人吗");
		back();
		back();
		MainActivity main = app.waitForActivity(MainActivity.class);
		// Logout goes through the mine tab's setup row and then the logout button on the setup
		// screen.
		main.findViewById(R.id.tab_mine).performClick();
		app.settle();
		main.findViewById(R.id.rl_setup).performClick();
		app.waitForActivity(SecondViewSetUp.class).findViewById(R.id.logout).performClick();
		// The owner logs in by typing into the login screen that logout leaves.
		app.typeLogIn(owner, "123456");
		openNewestOffer(app.waitForActivity(MainActivity.class), "帐篷").findViewById(R.id.group_talk).performClick();
		ChatActivity group = app.waitForActivity(ChatActivity.class);
		// The first row shows the other member's nick in text1 and the message in text2, joined
		// here as nick, colon, message.
		assertEquals("吴十: 有人吗", row(group, 0, android.R.id.text1) + ": " + row(group, 0, android.R.id.text2));
	}

	@Test
	public void transferFromASingleChatMovesCoinsAndListsItsMessage() throws Exception {
		String owner = AppDriver.newUser("郑一"), payer = AppDriver.newUser("冯二");
		// The payer signs in once through the backend, so they hold coins before the transfer.
		AppDriver.callAs(payer, "/account/sign", "");
		BoardTest.offer(owner, "2", "水壶", "");
		openNewestOffer(app.logIn(payer, "123456"), "水壶").findViewById(R.id.single_talk).performClick();
		ChatActivity chat = app.waitForActivity(SingleChatActivity.class);
		chat.findViewById(R.id.chat_trad).performClick();
		TradActivity trad = app.waitForActivity(TradActivity.class);
		((EditText) trad.findViewById(R.id.count)).setText("3");
		trad.findViewById(R.id.trad).performClick();
		// Finishing the transfer returns to the same chat instance, not a new one, and the
		// transfer appears as its first message.
		assertSame(chat, app.waitForActivity(SingleChatActivity.class));
		assertEquals("转账3共享币", row(chat, 0, android.R.id.text2));
		// Signing in gives the payer 5 (as the coin tests show); after sending 3 the payer has 2
		// and the owner 3.
		assertEquals("2 3", total(payer) + " " + total(owner));
	}

	@Test
	public void loggingOutLeavesChatLoggedOut() {
		MainActivity main = app.logIn(AppDriver.newUser("孙八"), "123456");
		// The logged-in user's huanXinId must be what the chat manager reports as its current
		// user.
		String chatId = DemoApplication.getInstance().getMUser().user.huanXinId;
		assertEquals(chatId, EMChatManager.getInstance().getCurrentUser());
		// Login fills the contact list with at least the four fixed entries named in Constant.
		assertTrue(DemoHXSDKHelper.getInstance().getContactList().keySet().containsAll(Arrays.asList(Constant.NEW_FRIENDS_USERNAME,
				Constant.GROUP_USERNAME, Constant.CHAT_ROOM, Constant.CHAT_ROBOT)));
		main.findViewById(R.id.tab_mine).performClick();
		app.settle();
		main.findViewById(R.id.rl_setup).performClick();
		app.waitForActivity(SecondViewSetUp.class).findViewById(R.id.logout).performClick();
		app.waitForActivity(Login.class);
		// After logout the chat manager has no current user and the contact list is emptied.
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(DemoHXSDKHelper.getInstance().getContactList().isEmpty());
	}
}
