/*
 * Tests the main screen under Robolectric: its five tabs, the rows of the mine tab and the forms
 * those rows open. logIn creates a user and stores the returned MainActivity and mobile in fields
 * that the other helpers read, so every test calls it first. tab clicks a tab button, settles and
 * looks up the fragment by the tag "tab" plus its index. open goes through the mine tab, index 4,
 * to one of its rows, and submit fills EditTexts in order and presses submit. sent waits for
 * MainActivity to return and fetches the backend's last stored record of a kind, which the form
 * tests compare with what was typed.
 */
package com.peltetec.facemoney;

import static com.peltetec.facemoney.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.easemob.activity.AboutActivity;
import com.easemob.activity.MainActivity;
import com.easemob.activity.SecondViewIneed;
import com.easemob.fragment.FaceMoneyFragment;
import com.easemob.fragment.FaceMoneyPager;
import com.easemob.fragment.MinePager;
import com.easemob.fragment.NeedNewFragment;
import com.easemob.secondview.SecondViewJoinIn;
import com.easemob.secondview.SecondViewRepresent;
import com.easemob.secondview.SecondViewSetUp;
import com.easemob.secondview.SecondViewShareHolder;
import com.easemob.thirdview.ThirdViewFeedback;
import com.easemob.thirdview.ThirdViewTradeDetail;
import com.peltetec.facemoney.activity.DaiyanFragment;
import com.qr.RideListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	AppDriver app = new AppDriver();
	MainActivity main;
	String mobile;

	MainActivity logIn(String name) {
		return main = app.logIn(mobile = AppDriver.newUser(name), "123456");
	}

	/**
	 * The lookup can return null for a tab never shown; tabsSwitchFragments finds no tab4 right
	 * after login.
	 */
	Fragment tab(int id, int i) {
		main.findViewById(id).performClick();
		app.settle();
		return main.getSupportFragmentManager().findFragmentByTag("tab" + i);
	}

	<T extends Activity> T open(int row, Class<T> cls) {
		tab(R.id.tab_mine, 4).getView().findViewById(row).performClick();
		return app.waitForActivity(cls);
	}

	/**
	 * ids and values pair by position; fields not listed keep whatever the form already holds,
	 * which the missing-field test uses to leave required fields empty.
	 */
	Activity submit(Activity form, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(R.id.submit).performClick();
		return form;
	}

	/**
	 * Waiting for MainActivity first means a successful form has closed before the backend's
	 * record is read.
	 */
	JSONObject sent(String kind) {
		app.waitForActivity(MainActivity.class);
		return AppDriver.backend().lastRecord(kind);
	}

	@Test
	public void tabsSwitchFragments() {
		logIn("李四");
		// The home fragment tab0 is visible right after login, and tab4 has not been created yet.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("tab4"));
		int[] ids = { R.id.tab_need, R.id.tab_ad, R.id.tab_coin, R.id.tab_mine, R.id.tab_home };
		Class<?>[] kinds = { NeedNewFragment.class, FaceMoneyFragment.class, FaceMoneyPager.class, MinePager.class, DaiyanFragment.class };
		// Clicking ids[i] must show tag (i + 1) % 5 and hide tag i, the one shown before. For
		// example, i = 4 clicks home, expects a visible DaiyanFragment as tab0 and a hidden tab4.
		for (int i = 0; i < ids.length; i++) {
			Fragment shown = tab(ids[i], (i + 1) % 5);
			assertTrue(kinds[i].isInstance(shown) && shown.isVisible());
			assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab" + i).isVisible());
		}
	}

	@Test
	public void minePagerShowsTheCurrentTotalAfterSigningInAndRowsOpenTheirScreens() {
		logIn("欧阳小明");
		View before = tab(R.id.tab_mine, 4).getView();
		// A new user's mine tab shows 0; after one sign-in on the coin tab it shows 5 when
		// reopened.
		assertTrue(app.waitFor(() -> "0".equals(text(before, R.id.icon_totle))));
		View coin = tab(R.id.tab_coin, 3).getView();
		coin.findViewById(R.id.mark).performClick();
		assertTrue(app.waitFor(() -> "共享币总额: 5".equals(text(coin, R.id.peltetec_total))));
		View mine = tab(R.id.tab_mine, 4).getView();
		assertTrue(app.waitFor(() -> "5".equals(text(mine, R.id.icon_totle))));
		assertEquals("100", text(mine, R.id.xinyong_score));
		assertEquals("欧阳小明", text(mine, R.id.name));
		// The four name views together must give the full name.
		assertEquals("欧阳小明", text(mine, R.id.name1) + text(mine, R.id.name2) + text(mine, R.id.name3) + text(mine, R.id.name4));
		// rows and screens pair by index; totalcoin and bibi both open the trade detail, and
		// represent and hezuo both open SecondViewRepresent, told apart by its type extra.
		int[] rows = { R.id.rl_setup, R.id.rl_totalcoin, R.id.bibi, R.id.rl_represent, R.id.hezuo, R.id.rl_joinin,
				R.id.rl_shareholder, R.id.rl_about, R.id.my_trip, R.id.feed_back };
		Class<?>[] screens = { SecondViewSetUp.class, ThirdViewTradeDetail.class, ThirdViewTradeDetail.class, SecondViewRepresent.class,
				SecondViewRepresent.class, SecondViewJoinIn.class, SecondViewShareHolder.class, AboutActivity.class, RideListActivity.class,
				ThirdViewFeedback.class };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = open(rows[i], screens[i].asSubclass(Activity.class));
			if (screen instanceof SecondViewRepresent) {
				assertEquals(rows[i] == R.id.hezuo ? SecondViewRepresent.SHANGWU : SecondViewRepresent.DAIYAN,
						screen.getIntent().getIntExtra("type", 0));
			}
			// Each screen's back arrow must return to MainActivity before the next row is tried.
			screen.findViewById(R.id.left_image).performClick();
			app.waitForActivity(MainActivity.class);
		}
	}

	@Test
	public void endorsementMakesTheUserARepresentative() {
		logIn("王五");
		// Before endorsing, the need tab's provide button is refused with a toast; after the
		// endorsement is stored, the same button opens SecondViewIneed.
		tab(R.id.tab_need, 1).getView().findViewById(R.id.provide).performClick();
		assertEquals("代言人才可以发布哦", ShadowToast.getTextOfLatestToast());
		submit(open(R.id.rl_represent, SecondViewRepresent.class), new int[] { R.id.ed_name, R.id.ed_phone, R.id.ed_text }, "王五代言", mobile, "好车");
		JSONObject sent = sent("endorsement");
		assertEquals("王五代言" + mobile + "好车", sent.getString("name") + sent.getString("phone") + sent.getString("message"));
		tab(R.id.tab_need, 1).getView().findViewById(R.id.provide).performClick();
		app.waitForActivity(SecondViewIneed.class);
	}

	@Test
	public void cooperationFormSendsItsRequest() {
		logIn("赵六");
		submit(open(R.id.hezuo, SecondViewRepresent.class), new int[] { R.id.ed_name, R.id.ed_phone, R.id.ed_text }, "赵六", mobile, "合作");
		JSONObject sent = sent("cooperation");
		assertEquals("赵六" + mobile + "合作", sent.getString("name") + sent.getString("phone") + sent.getString("idea"));
	}

	@Test
	public void joinInFormSendsItsRequest() {
		logIn("孙七");
		submit(open(R.id.rl_joinin, SecondViewJoinIn.class), new int[] { R.id.ed_mobile, R.id.ed_brand, R.id.ed_card, R.id.ed_legal, R.id.ed_tax },
				mobile, "品牌", "110101199001010011", "孙七", "TAX1");
		JSONObject s = sent("member");
		assertEquals(mobile + "品牌110101199001010011孙七TAX1",
				s.getString("mobile") + s.getString("brand") + s.getString("cardID") + s.getString("legal") + s.getString("taxNum"));
	}

	@Test
	public void feedbackFormSendsItsRequest() {
		logIn("周八");
		submit(open(R.id.feed_back, ThirdViewFeedback.class), new int[] { R.id.ed_phone, R.id.ed_content }, mobile, "车锁坏了");
		JSONObject sent = sent("feedback");
		assertEquals(mobile + "车锁坏了", sent.getString("mobile") + sent.getString("content"));
	}

	@Test
	public void emptyRequiredFieldIsRefusedByTheServerWithItsMessage() {
		logIn("吴九");
		// Only name and phone are filled, so the server refuses with a message naming the missing
		// field, and the form stays on top. The join-in and feedback forms are then tried the same
		// way, with cardID and content left out.
		Activity form = submit(open(R.id.rl_represent, SecondViewRepresent.class), new int[] { R.id.ed_name, R.id.ed_phone }, "吴九", mobile);
		assertTrue(app.waitFor(() -> "缺少参数 message".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(app.current() == form);
		// A refused submit leaves the form open, so it is finished by hand before the next row is
		// opened.
		form.finish();
		form = submit(open(R.id.rl_joinin, SecondViewJoinIn.class), new int[] { R.id.ed_mobile, R.id.ed_brand }, mobile, "品牌");
		assertTrue(app.waitFor(() -> "缺少参数 cardID".equals(ShadowToast.getTextOfLatestToast())));
		form.finish();
		submit(open(R.id.feed_back, ThirdViewFeedback.class), new int[] { R.id.ed_phone }, mobile);
		assertTrue(app.waitFor(() -> "缺少参数 content".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aboutLoadsTheUrlExtraElseItsFixedPage() {
		logIn("郑十");
		WebView web = open(R.id.rl_about, AboutActivity.class).findViewById(R.id.wv_about);
		assertEquals("http://www.app-site.example/aboutus", shadowOf(web).getLastLoadedUrl());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("url", "http://ad.example/page");
		assertEquals("http://ad.example/page", shadowOf((WebView) app.start(intent).findViewById(R.id.wv_about)).getLastLoadedUrl());
	}
}
