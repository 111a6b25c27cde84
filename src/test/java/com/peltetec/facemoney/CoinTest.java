/*
 * Tests the coin features under Robolectric: rewards for viewing ads in the ad pager, daily
 * sign-in, invitations, the trade detail list with paging and pull-to-refresh, paying for an
 * order, and direct transfers. Most setup goes straight to the backend through as and
 * AppDriver.callAs, so the screen under test starts with known balances and trades. The UI is then
 * driven with click and read with text and cell; click and text act on whichever activity
 * AppDriver reports as current. Asynchronous results are awaited with app.waitFor and checked
 * through toasts, view text and adapter rows. One test cuts the backend's ad list by reflection
 * and restores it in a finally block.
 */
package com.peltetec.facemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.easemob.eyekeysdk.utils.SharedPreferenceUtil;
import com.easemob.activity.AboutActivity;
import com.easemob.activity.MainActivity;
import com.easemob.secondview.SecondViewTotalCoin;
import com.peltetec.facemoney.activity.GoodDetailActivity;
import com.peltetec.facemoney.activity.OrderActivity;
import com.peltetec.facemoney.activity.TradActivity;
import com.peltetec.facemoney.activity.Login.AddInformationActivity;
import com.peltetec.facemoney.widget.NoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class CoinTest {
	AppDriver app = new AppDriver();

	/**
	 * Runs an authenticated backend call as the given user and returns informationId from the
	 * reply's data object; callers that only need the call's side effect ignore the result.
	 */
	static String as(String mobile, String path, String body) throws Exception {
		return JSON.parseObject(AppDriver.callAs(mobile, path, body)).getJSONObject("data").getString("informationId");
	}

	/**
	 * Reads from the current top activity rather than a held reference, so it follows navigation.
	 */
	String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row's view from the adapter with no recycled view and reads one TextView from it,
	 * so a row can be read without being on screen.
	 */
	static String cell(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	void click(int id) {
		app.current().findViewById(id).performClick();
	}

	/**
	 * Native graphics mode makes the loaded bitmap hold real pixels, which the centre-pixel check
	 * below depends on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fourthAdShowsItsPictureAndRewardLocksPageThenOpensAdAndStopsAtDailyMaximum() {
		MainActivity main = app.logIn(AppDriver.newUser("甲"), "123456");
		click(R.id.tab_ad);
		NoScrollViewPager vp = (NoScrollViewPager) main.findViewById(R.id.view_pager);
		assertTrue(app.waitFor(() -> vp.getAdapter().getCount() > 0));
		// Jumping to index 3 without animation makes the fourth ad current, which should bring up
		// its reward toast for 4 coins.
		vp.setCurrentItem(3, false);
		assertTrue(app.waitFor(() -> "您获得4共享币".equals(ShadowToast.getTextOfLatestToast())));
		// The page on screen is the child whose left edge equals the pager's scroll offset; the
		// loop keeps the last such child.
		View page = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			page = vp.getChildAt(i).getLeft() == vp.getScrollX() ? vp.getChildAt(i) : page;
		}
		ImageView picture = (ImageView) page;
		assertTrue(app.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable));
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(0xFF6D4C41, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		// The first click on the page only unlocks the pager: the main screen stays on top and
		// isNoScroll turns false.
		page.performClick();
		app.settle();
		assertSame(main, app.current());
		assertTrue(app.waitFor(() -> !vp.isNoScroll()));
		// A second click on the same page opens the ad's link in AboutActivity, passed as its url
		// extra.
		page.performClick();
		assertEquals("http://www.qinghe.example/", app.waitForActivity(AboutActivity.class).getIntent().getStringExtra("url"));
		click(R.id.left_image);
		app.waitForActivity(MainActivity.class);
		// Going to 10 and then to 8 makes the ninth ad current, and its toast reports 1 coin. The
		// coin tab's total of 5 is the 4 from the fourth ad plus this 1, so no other page added
		// coins.
		vp.setCurrentItem(10, false);
		vp.setCurrentItem(8, false);
		assertTrue(app.waitFor(() -> "您获得1共享币".equals(ShadowToast.getTextOfLatestToast())));
		click(R.id.tab_coin);
		assertTrue(app.waitFor(() -> text(R.id.peltetec_total).equals("共享币总额: 5") && !vp.isNoScroll()));
	}

	@Test
	public void twoAdsFillEveryPageSwipedTo() {
		// Reads the backend's ads array by reflection, keeps a full copy and cuts the array to its
		// first two entries. The finally block puts every ad back so that later tests using the
		// same backend see the full list.
		JSONArray ads = getField(AppDriver.backend(), "ads");
		List<Object> all = new ArrayList<Object>(ads);
		ads.subList(2, ads.size()).clear();
		try {
			MainActivity main = app.logIn(AppDriver.newUser("庚"), "123456");
			click(R.id.tab_ad);
			NoScrollViewPager vp = (NoScrollViewPager) main.findViewById(R.id.view_pager);
			assertTrue(app.waitFor(() -> vp.getAdapter().getCount() > 0));
			// With only two ads, pages 1 to 3 must each end up with a child laid out at the
			// current scroll position rather than showing nothing.
			for (int item = 1; item < 4; item++) {
				vp.setCurrentItem(item, false);
				assertTrue(app.waitFor(() -> {
					for (int i = 0; i < vp.getChildCount(); i++) {
						if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
							return true;
						}
					}
					return false;
				}));
			}
		} finally {
			ads.clear();
			ads.addAll(all);
		}
	}

	@Test
	public void signInOnceADayInviteAndEmptyDetail() {
		String mobile = AppDriver.newUser("乙");
		app.logIn(mobile, "123456");
		click(R.id.tab_coin);
		// A new user starts at 0; one sign-in adds 5 to both the sign-in total and the overall
		// total.
		assertTrue(app.waitFor(() -> text(R.id.peltetec_total).equals("共享币总额: 0")));
		click(R.id.mark);
		assertTrue(app.waitFor(() -> text(R.id.qiandao_get).equals("签到累计获得: 5")));
		assertEquals("共享币总额: 5", text(R.id.peltetec_total));
		// A second sign-in on the same day is refused by a toast and leaves the sign-in total at
		// 5.
		click(R.id.mark);
		assertTrue(app.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("签到累计获得: 5", text(R.id.qiandao_get));
		// The invite button passes the current user's mobile to the add-information form as the
		// moble extra.
		click(R.id.img_facemoney_invite);
		AddInformationActivity add = app.waitForActivity(AddInformationActivity.class);
		assertEquals(mobile, add.getIntent().getStringExtra("moble"));
		// A mobile that no user has yet, the verification code the backend recorded for it and a
		// real name complete the invitation.
		String invited = AppDriver.freeMobile();
		((EditText) add.findViewById(R.id.moble)).setText(invited);
		click(R.id.verify_code);
		assertTrue(app.waitFor(() -> AppDriver.backend().lastCode(invited) != null));
		((EditText) add.findViewById(R.id.verify)).setText(AppDriver.backend().lastCode(invited));
		((EditText) add.findViewById(R.id.realname)).setText("王小明");
		click(R.id.next);
		app.waitForActivity(MainActivity.class);
		// The app leaves the coin tab and comes back to it before waiting for the invite total of
		// 5.
		click(R.id.tab_mine);
		click(R.id.tab_coin);
		assertTrue(app.waitFor(() -> text(R.id.tv_facemoney).equals("引荐累计获得: 5")));
		// With the stored user cleared, the invite form opens with no moble extra.
		SharedPreferenceUtil.getInstance().saveString("user", null);
		click(R.id.img_facemoney_invite);
		assertNull(app.waitForActivity(AddInformationActivity.class).getIntent().getStringExtra("moble"));
		click(R.id.left_image);
		app.waitForActivity(MainActivity.class);
		// rl1 opens the trade detail screen, whose empty-trades view this user must see.
		click(R.id.rl1);
		app.waitForActivity(SecondViewTotalCoin.class);
		assertTrue(app.waitFor(() -> app.current().findViewById(R.id.empty_trade).getVisibility() == View.VISIBLE));
	}

	@Test
	public void detailListsTradesNewestFirstLoadsMoreAndRefreshes() throws Exception {
		String a = AppDriver.newUser("丙"), b = AppDriver.newUser("丁");
		String ida = AppDriver.enter(a, "userId"), idb = AppDriver.enter(b, "userId");
		as(a, "/account/sign", "");
		as(b, "/account/sign", "");
		// Eleven one-coin trades alternate direction: even i is b paying a, odd i is a paying b.
		// The last one, i = 10, is b paying a with comment t10.
		for (int i = 0; i < 11; i++) {
			as(i % 2 == 0 ? b : a, "/account/trade", "count=1&comment=t" + i + "&toUserId=" + (i % 2 == 0 ? ida : idb));
		}
		app.logIn(a, "123456");
		click(R.id.tab_coin);
		click(R.id.rl1);
		ListView list = (ListView) app.waitForActivity(SecondViewTotalCoin.class).findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 12));
		// Row 1 holds the newest trade, t10, shown as +1 because a received it; row 2 is the one
		// before it, where a paid b, hence -1.
		assertEquals("+1", cell(list, 1, R.id.trade_count));
		assertEquals("t10", cell(list, 1, R.id.trade_comment));
		assertEquals("刚刚", cell(list, 1, R.id.trade_time));
		assertEquals("-1", cell(list, 2, R.id.trade_count));
		// Clicking the view for position 11, the last of the first 12 items, loads more, and the
		// count grows to 13.
		list.getAdapter().getView(11, null, list).performClick();
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 13));
		// A new 2-coin trade from b is added on the backend, then a synthetic drag (down at y 10,
		// move and up at y 300, same x) pulls the list to refresh. The count returns to 12 and row
		// 1 shows +2, so the refresh reloads the first page with the newest trade on top.
		as(b, "/account/trade", "count=2&toUserId=" + ida);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }[i], 100, i == 0 ? 10 : 300, 0));
		}
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 12));
		assertEquals("+2", cell(list, 1, R.id.trade_count));
	}

	@Test
	public void orderPaysOwnerAndStaysWhenCoinsAreShort() throws Exception {
		String seller = AppDriver.newUser("卖家"), buyer = AppDriver.newUser("买家");
		// The single quotes are replaced with double quotes to form JSON. The second post also
		// swaps price 3 for 100 and the title, which gives a cheap and an expensive offer whose
		// informationIds are kept.
		String item = "{'title':'雨伞','type':'2','price':'3','pictures':['http://img.sharing.example/1.png']}";
		String cheap = as(seller, "/gongqiu/information", item.replace('\'', '"'));
		String dear = as(seller, "/gongqiu/information", item.replace('\'', '"').replace("\"3\"", "\"100\"").replace("雨伞", "电视"));
		// The buyer signs in for 5 coins, which is enough for the 3-coin item but not the 100-coin
		// one.
		as(buyer, "/account/sign", "");
		app.logIn(buyer, "123456");
		app.start(new Intent(app.current(), GoodDetailActivity.class).putExtra("informationId", dear));
		assertTrue(app.waitFor(() -> text(R.id.count).startsWith("下单:")));
		click(R.id.buy);
		OrderActivity order = app.waitForActivity(OrderActivity.class);
		assertEquals("商品: 电视", text(R.id.des));
		assertEquals("支付: 100共享币", text(R.id.count));
		// Paying 100 with only 5 coins shows the not-enough toast and keeps the order screen on
		// top.
		click(R.id.order_pay);
		assertTrue(app.waitFor(() -> "共享币不足".equals(ShadowToast.getTextOfLatestToast())));
		assertSame(order, app.current());
		click(R.id.left_image);
		app.waitForActivity(GoodDetailActivity.class);
		click(R.id.left_image);
		app.start(new Intent(app.waitForActivity(MainActivity.class), GoodDetailActivity.class).putExtra("informationId", cheap));
		assertTrue(app.waitFor(() -> text(R.id.count).startsWith("下单:")));
		click(R.id.buy);
		// The 3-coin order shows its logo, and paying it returns to the detail screen with the
		// success toast.
		assertEquals(View.VISIBLE, app.waitForActivity(OrderActivity.class).findViewById(R.id.logo).getVisibility());
		click(R.id.order_pay);
		app.waitForActivity(GoodDetailActivity.class);
		assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void transferRefusesEmptyAndZeroThenReturnsAmount() throws Exception {
		String a = AppDriver.newUser("戊"), b = AppDriver.newUser("己");
		as(a, "/account/sign", "");
		app.logIn(a, "123456");
		// Opens the transfer screen directly, with the recipient's user id as the toUserId extra.
		TradActivity trad = (TradActivity) app.start(new Intent(app.current(), TradActivity.class).putExtra("toUserId", AppDriver.enter(b, "userId")));
		// An empty count and then a count of 0 are each refused with their own toast.
		click(R.id.trad);
		assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
		((EditText) trad.findViewById(R.id.count)).setText("0");
		click(R.id.trad);
		assertEquals("数量不可以为0", ShadowToast.getTextOfLatestToast());
		((EditText) trad.findViewById(R.id.count)).setText("4");
		// A valid amount finishes the screen with result code 2222 and the amount in the count
		// extra of the result intent.
		click(R.id.trad);
		assertTrue(app.waitFor(trad::isFinishing));
		assertEquals(2222, shadowOf(trad).getResultCode());
		assertEquals(4, shadowOf(trad).getResultIntent().getIntExtra("count", 0));
		// The sender's 5 from signing in minus the 4 sent leaves a total of 1.
		click(R.id.tab_coin);
		assertTrue(app.waitFor(() -> text(R.id.peltetec_total).equals("共享币总额: 1")));
	}
}
