/*
 * Robolectric tests of the supply and demand board: publishing with a picture, pull to refresh,
 * search, paging, deleting one's own item, and the detail screen before it loads and under a
 * comma-decimal locale. Fixtures go straight to the backend through callAs (offer, rep); board
 * then logs a user in and returns one tab's list. The title, row and more helpers assume each list
 * has a header at position 0 and a footer as its last row.
 */
package com.peltetec.facemoney;

import static com.peltetec.facemoney.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import com.easemob.activity.*;
import com.easemob.fragment.NeedFragment;
import com.easemob.listview.SwipeMenuListView;
import com.peltetec.facemoney.activity.*;
import com.peltetec.facemoney.domain.Information;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	AppDriver app = new AppDriver();

	static void offer(String mobile, String type, String title, String pics) throws Exception {
		// The JSON is built by concatenation, so title and pics must not contain quotes. pics is
		// either empty or a comma-separated list of quoted URLs. The price is always 5, which the
		// detail screen later shows.
		AppDriver.callAs(mobile, "/gongqiu/information", "{\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"price\":\"5\",\"pictures\":[" + pics + "]}");
	}

	static void rep(String mobile, String name) throws Exception {
		// A form-style body whose values are not URL-encoded.
		AppDriver.callAs(mobile, "/home/cooperation/endorsement", "name=" + name + "&phone=" + mobile + "&message=好" + name);
	}

	/**
	 * Tab index is 2 - type, so type 1 selects index 1 and type 2 selects index 0. The list comes
	 * from the NeedFragment whose "type" argument matches, or null if none matches.
	 */
	ListView board(String mobile, int type) {
		MainActivity main = app.logIn(mobile, "123456");
		main.findViewById(R.id.tab_need).performClick();
		app.settle();
		((TabLayout) main.findViewById(R.id.indicator)).getTabAt(2 - type).select();
		for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab1").getChildFragmentManager().getFragments()) {
			if (f instanceof NeedFragment && f.getArguments().getInt("type") == type) {
				return f.getView().findViewById(R.id.lv_commandpager);
			}
		}
		return null;
	}

	void w(java.util.function.BooleanSupplier c) {
		assertTrue(app.waitFor(c));
	}

	static View v(Object o, int id) {
		return o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
	}

	static String title(ListView lv, int row) {
		// Item r sits at position r + 1, after the header. The count must exceed r + 2 so the
		// footer is never read; with a count of 3, only row 0 exists. Otherwise it returns "", so
		// equality checks simply fail.
		return lv.getCount() > row + 2 ? ((Information) lv.getItemAtPosition(row + 1)).title : "";
	}

	static View row(ListView lv) {
		// Builds a fresh view for the first item from the adapter, rather than reading the
		// on-screen child.
		return lv.getAdapter().getView(1, null, lv);
	}

	static void find(Activity s, String key) {
		((EditText) v(s, R.id.search_key)).setText(key);
		((EditText) v(s, R.id.search_key)).onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	static void more(ListView lv) {
		// Taps the footer row, which loads the next page.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
	}

	@Test
	public void publishNeedWithPictureHeadsItsTab() throws Exception {
		ListView lv = board(AppDriver.newUser("李小四"), 1);
		View tab = (View) lv.getParent();
		// release opens the publish menu. A user without an endorsement cannot offer, so tapping
		// provide shows a toast and closes the menu.
		v(tab, R.id.release).performClick();
		assertEquals(View.VISIBLE, v(tab, R.id.cancle_rel).getVisibility());
		v(tab, R.id.provide).performClick();
		assertEquals("代言人才可以发布哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, v(tab, R.id.release).getVisibility());
		v(tab, R.id.release).performClick();
		v(tab, R.id.need).performClick();
		SecondViewIneed form = app.waitForActivity(SecondViewIneed.class);
		v(form, R.id.release).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		String title = "求购" + System.nanoTime();
		((EditText) v(form, R.id.ed_title)).setText(title);
		// The picture pick is an implicit intent, so it lands in app.outside. The test answers it
		// with a file written below.
		v(form, R.id.add_pic).performClick();
		app.settle();
				File png = new File(form.getCacheDir(), "t.png");
		Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT));
		// Index 0 relies on the pick being the first outside intent of this test.
		shadowOf(form).receiveResult(app.outside.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		w(() -> text(form, R.id.pic_count).equals("已添加1张图片"));
		v(form, R.id.release).performClick();
		w(() -> title.equals(title(lv, 0)));
		// Visibility 0 is View.VISIBLE: a single picture shows the single-image view.
		assertEquals("李小四 刚刚 0", text(row(lv), R.id.name) + " " + text(row(lv), R.id.time) + " " + v(row(lv), R.id.single_image).getVisibility());
		lv.performItemClick(row(lv), 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		w(() -> text(d, R.id.name_type).equals("需要: " + title));
		// 8 is View.GONE: on one's own item, the phone and chat buttons are hidden.
		assertEquals("8 8", v(d, R.id.phone).getVisibility() + " " + v(d, R.id.single_talk).getVisibility());
		((ViewGroup) v(d, R.id.photo_ll)).getChildAt(0).performClick();
		PopupWindow pop = shadowOf(d.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing() && app.waitFor(() -> ((ImageView) v(pop.getContentView(), R.id.big_imageview)).getDrawable() != null));
		v(pop.getContentView(), R.id.back_btn).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void headerFoldedAtRestThenPullShowsAnothersOfferWithCallAndOwnerPage() throws Exception {
		String owner = AppDriver.newUser("王小五");
		rep(owner, "山地车");
		String title = "出租" + System.nanoTime();
		offer(owner, "2", "旧" + title, "");
		ListView lv = board(AppDriver.newUser("赵六"), 2);
		w(() -> ("旧" + title).equals(title(lv, 0)));
		// The refresh header has zero height while the list is not being pulled.
		assertEquals(0, ((SwipeMenuListView) lv).getmHeaderView().getHeight());
		offer(owner, "2", title, "\"http://api.sharing.example/a.png\",\"http://api.sharing.example/b.png\"");
		// A drag from y 10 to y 600 and release pulls to refresh, which brings in the offer posted
		// after the list loaded.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		w(() -> title.equals(title(lv, 0)));
		assertEquals(View.VISIBLE, v(row(lv), R.id.recycle_view).getVisibility());
		lv.performItemClick(row(lv), 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		w(() -> text(d, R.id.name_type).equals("提供: " + title));
		// Two pictures give photo_ll two children. The chat button is visible because the viewer
		// is not the owner.
		assertEquals("下单: 5共享币 王小五 0 2", text(d, R.id.count) + " " + text(d, R.id.name_view) + " "
				+ v(d, R.id.single_talk).getVisibility() + " " + ((ViewGroup) v(d, R.id.photo_ll)).getChildCount());
		v(d, R.id.phone).performClick();
		// Confirming the dialog sends an ACTION_CALL intent, which settle records in outside.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL + " tel:" + owner, call.getAction() + " " + call.getDataString());
		v(d, R.id.buy).performClick();
		// Backing out of the order screen finishes it, and settle brings the detail screen back on
		// top.
		app.waitForActivity(OrderActivity.class).onBackPressed();
		app.waitForActivity(GoodDetailActivity.class);
		v(d, R.id.information_center).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		ListView items = (ListView) v(u, R.id.listview);
		w(() -> text(u, R.id.middl_text).equals("王小五") && title.equals(title(items, 0)));
		assertEquals("王 山地车 0", text(u, R.id.name1) + " " + text(u, R.id.daiyan_text) + " " + v(u, R.id.single_talk).getVisibility());
		// Another user's page sets no long-click listener, so it offers no delete.
		assertNull(items.getOnItemLongClickListener());
	}

	@Test
	public void searchItemsUsersEmptyAndNoEmptyKeyword() throws Exception {
		String key = "k" + System.nanoTime() % 100000000;
		String owner = AppDriver.newUser("钱" + key);
		rep(owner, "旧书");
		offer(owner, "1", "书" + key, "");
		v(board(AppDriver.newUser("孙七"), 2).getRootView(), R.id.right_image).performClick();
		SearchActivity s = app.waitForActivity(SearchActivity.class);
		find(s, "");
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		find(s, "无" + key);
		w(() -> v(s, R.id.empty_view).getVisibility() == View.VISIBLE);
		find(s, key);
		ListView lv = (ListView) v(s, R.id.listview);
		w(() -> ("书" + key).equals(title(lv, 0)) && lv.getCount() == 3 && v(s, R.id.empty_view).getVisibility() == View.GONE);
		v(s, R.id.name).performClick();
		w(() -> lv.getCount() == 3 && lv.getItemAtPosition(1) != null);
		assertEquals("钱" + key + " 旧书 好旧书", text(row(lv), R.id.name) + " " + text(row(lv), R.id.title) + " " + text(row(lv), R.id.content));
		v(row(lv), R.id.shop_group).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		w(() -> text(u, R.id.middl_text).equals("钱" + key));
	}

	@Test
	public void loadMoreAppendsNextPage() throws Exception {
		String key = "p" + System.nanoTime() % 100000000;
		String owner = AppDriver.newUser("周八");
		// 21 offers against a first page of 20: count 22 is header + 20 + footer, newest first.
		// After loading more, row 20 holds "-0".
		for (int i = 0; i < 21; i++) {
			offer(owner, "1", key + "-" + i, "");
		}
		ListView lv = board(AppDriver.newUser("吴九"), 1);
		w(() -> (key + "-20").equals(title(lv, 0)) && lv.getCount() == 22);
		more(lv);
		w(() -> (key + "-0").equals(title(lv, 20)) && (key + "-20").equals(title(lv, 0)));
		v(lv.getRootView(), R.id.right_image).performClick();
		SearchActivity s = app.waitForActivity(SearchActivity.class);
		find(s, key);
		ListView found = (ListView) v(s, R.id.listview);
		// Search pages hold 10 items, so 12 rows, then 22 after more, with "-10" at row 10.
		// contentClick below resets to the first page.
		w(() -> found.getCount() == 12);
		more(found);
		w(() -> found.getCount() == 22 && (key + "-10").equals(title(found, 10)));
		v(s, R.id.contentClick).performClick();
		w(() -> found.getCount() == 12 && (key + "-20").equals(title(found, 0)));
	}

	@Test
	public void ownPageDeletesOwnItem() throws Exception {
		String me = AppDriver.newUser("郑十");
		String keep = "留下" + System.nanoTime(), gone = "删掉" + System.nanoTime();
		offer(me, "1", keep, "");
		offer(me, "1", gone, "");
		ListView lv = board(me, 1);
		w(() -> gone.equals(title(lv, 0)));
		lv.performItemClick(row(lv), 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		w(() -> text(d, R.id.name_view).equals("郑十"));
		v(d, R.id.information_center).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		ListView items = (ListView) v(u, R.id.listview);
		// Only one's own page sets the long-click listener. Row 0 is the newer offer and row 1 the
		// kept one.
		w(() -> items.getOnItemLongClickListener() != null && title(items, 1).equals(keep));
		assertEquals(View.GONE, v(u, R.id.single_talk).getVisibility());
		// Position 1 is the first item, because the header is at 0.
		items.getOnItemLongClickListener().onItemLongClick(items, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		w(() -> items.getCount() == 3 && keep.equals(title(items, 0)));
		// The backend's own search must no longer return the deleted title.
		assertFalse(AppDriver.callAs(me, "/search/information", "keyword=" + gone).contains(gone));
	}

	@Test
	public void detailTapsBeforeItLoadsAndRowsInACommaLocale() throws Exception {
		String owner = AppDriver.newUser("冯一");
		rep(owner, "相机");
		String title = "镜头" + System.nanoTime();
		offer(owner, "2", title + "-0", "");
		offer(owner, "2", title + "-1", "\"http://api.sharing.example/a.png\"");
		ListView lv = board(AppDriver.newUser("陈二"), 2);
		w(() -> (title + "-1").equals(title(lv, 0)));
		// an item deleted meanwhile: its record never loads, the bottom row is still there
		GoodDetailActivity gone = (GoodDetailActivity) app.start(new Intent(lv.getContext(), GoodDetailActivity.class).putExtra("informationId", "none"));
		for (int id : new int[] { R.id.phone, R.id.group_talk, R.id.information_center, R.id.buy }) {
			v(gone, id).performClick();
		}
		app.settle();
		assertSame(gone, app.current());
		gone.onBackPressed();
		app.waitForActivity(MainActivity.class);
		java.util.Locale locale = java.util.Locale.getDefault();
		// Germany formats decimals with a comma, yet the distance must still read "0.0 km".
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			View single = row(lv);
			assertEquals(View.VISIBLE + " 0.0 km", v(single, R.id.single_image).getVisibility() + " " + text(single, R.id.location));
			// Passing the picture row as the recycled view checks that a plain row resets
			// everything: single image GONE, no alignment rules, gravity START | TOP.
			View plain = lv.getAdapter().getView(2, single, lv);
			RelativeLayout.LayoutParams info = (RelativeLayout.LayoutParams) v(plain, R.id.info).getLayoutParams();
			RelativeLayout.LayoutParams inner = (RelativeLayout.LayoutParams) v(plain, R.id.info_).getLayoutParams();
			assertEquals(title + "-0 8 0 0 0 " + (Gravity.START | Gravity.TOP), text(plain, R.id.title) + " " + v(plain, R.id.single_image).getVisibility() + " "
					+ info.getRule(RelativeLayout.ALIGN_TOP) + " " + info.getRule(RelativeLayout.ALIGN_BOTTOM) + " "
					+ inner.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) + " " + ((RelativeLayout) v(plain, R.id.info_)).getGravity());
			lv.performItemClick(row(lv), 1, 0);
			GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
			w(() -> text(d, R.id.name_type).equals("提供: " + title + "-1") && text(d, R.id.distance).equals("0.0 km"));
		} finally {
			// Restored so the changed default locale does not carry into other tests in the same
			// JVM.
			java.util.Locale.setDefault(locale);
		}
	}
}
