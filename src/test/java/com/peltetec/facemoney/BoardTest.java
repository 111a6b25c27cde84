package com.peltetec.facemoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.activity.MainActivity;
import com.easemob.activity.SecondViewIneed;
import com.easemob.fragment.NeedFragment;
import com.peltetec.facemoney.activity.GoodDetailActivity;
import com.peltetec.facemoney.activity.SearchActivity;
import com.peltetec.facemoney.activity.UserActivity;
import com.peltetec.facemoney.domain.Information;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	AppDriver app = new AppDriver();

	static String offer(String mobile, String type, String title, String pics) throws Exception {
		return AppDriver.callAs(mobile, "/gongqiu/information",
				"{\"title\":\"" + title + "\",\"desc\":\"九成新\",\"type\":\"" + type + "\",\"price\":\"5\",\"pictures\":[" + pics + "]}");
	}

	View board(String mobile, int type) {
		MainActivity main = app.logIn(mobile, "123456");
		main.findViewById(R.id.tab_need).performClick();
		app.settle();
		((TabLayout) main.findViewById(R.id.indicator)).getTabAt(2 - type).select();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NeedFragment && f.getArguments().getInt("type") == type) {
				return f.getView();
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(ListView lv, int row) {
		return lv.getCount() > row + 1 ? ((Information) lv.getItemAtPosition(row + 1)).title : "";
	}

	boolean more(ListView lv) {
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		return true;
	}

	@Test
	public void publishNeedWithPictureHeadsNeedTabAndOffersNeedRepresentative() throws Exception {
		View tab = board(AppDriver.newUser("李小四"), 1);
		tab.findViewById(R.id.release).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.cancle_rel).getVisibility());
		tab.findViewById(R.id.provide).performClick();
		assertEquals("代言人才可以发布哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.release).getVisibility());
		tab.findViewById(R.id.release).performClick();
		tab.findViewById(R.id.need).performClick();
		SecondViewIneed form = app.waitForActivity(SecondViewIneed.class);
		form.findViewById(R.id.release).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		String title = "求购自行车" + System.nanoTime();
		((EditText) form.findViewById(R.id.ed_title)).setText(title);
		form.findViewById(R.id.add_pic).performClick();
		app.settle();
		Intent pick = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(form.getCacheDir(), "t.png");
		Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(app.waitFor(() -> text(form, R.id.pic_count).equals("已添加1张图片")));
		form.findViewById(R.id.release).performClick();
		app.waitForActivity(MainActivity.class);
		ListView lv = tab.findViewById(R.id.lv_commandpager);
		assertTrue(app.waitFor(() -> title.equals(title(lv, 0))));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("李小四", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.single_image).getVisibility());
		lv.performItemClick(row, 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		assertTrue(app.waitFor(() -> text(d, R.id.name_type).equals("需要: " + title)));
		assertEquals(View.GONE, d.findViewById(R.id.phone).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.single_talk).getVisibility());
		((ViewGroup) d.findViewById(R.id.photo_ll)).getChildAt(0).performClick();
		PopupWindow pop = shadowOf(d.getApplication()).getLatestPopupWindow();
		ImageView big = pop.getContentView().findViewById(R.id.big_imageview);
		assertTrue(pop.isShowing() && app.waitFor(() -> big.getDrawable() != null));
		pop.getContentView().findViewById(R.id.back_btn).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void anothersOfferShowsPricePicturesCallAndOwnerPage() throws Exception {
		String owner = AppDriver.newUser("王小五");
		AppDriver.callAs(owner, "/home/cooperation/endorsement", "name=山地车&phone=" + owner + "&message=好车");
		String title = "出租山地车" + System.nanoTime();
		offer(owner, "2", "旧" + title, "");
		ListView lv = board(AppDriver.newUser("赵六"), 2).findViewById(R.id.lv_commandpager);
		assertTrue(app.waitFor(() -> ("旧" + title).equals(title(lv, 0))));
		offer(owner, "2", title, "\"http://api.sharing.example/a.png\",\"http://api.sharing.example/b.png\"");
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		assertTrue(app.waitFor(() -> title.equals(title(lv, 0))));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.recycle_view).getVisibility());
		lv.performItemClick(row, 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		assertTrue(app.waitFor(() -> text(d, R.id.name_type).equals("提供: " + title)));
		assertEquals("下单: 5共享币", text(d, R.id.count));
		assertEquals("王小五", text(d, R.id.name_view));
		assertEquals(View.VISIBLE, d.findViewById(R.id.single_talk).getVisibility());
		ViewGroup photos = d.findViewById(R.id.photo_ll);
		assertEquals(2, photos.getChildCount());
		d.findViewById(R.id.phone).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + owner, call.getDataString());
		d.findViewById(R.id.information_center).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		ListView items = u.findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> text(u, R.id.middl_text).equals("王小五") && title.equals(title(items, 0))));
		assertEquals("王", text(u, R.id.name1));
		assertEquals("山地车", text(u, R.id.daiyan_text));
		assertEquals(View.VISIBLE, u.findViewById(R.id.single_talk).getVisibility());
		assertNull(items.getOnItemLongClickListener());
	}

	@Test
	public void searchFindsItemsAndUsersAndSendsNothingForEmptyKeyword() throws Exception {
		String key = "k" + System.nanoTime() % 100000000;
		String owner = AppDriver.newUser("钱" + key);
		AppDriver.callAs(owner, "/home/cooperation/endorsement", "name=旧书&phone=" + owner + "&message=好书");
		offer(owner, "1", "二手书" + key, "");
		board(AppDriver.newUser("孙七"), 2).getRootView().findViewById(R.id.right_image).performClick();
		SearchActivity s = app.waitForActivity(SearchActivity.class);
		EditText k = s.findViewById(R.id.search_key);
		k.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		k.setText("无此物" + key);
		k.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(app.waitFor(() -> s.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
		k.setText(key);
		k.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView lv = s.findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> ("二手书" + key).equals(title(lv, 0)) && lv.getCount() == 3));
		assertEquals(View.GONE, s.findViewById(R.id.empty_view).getVisibility());
		s.findViewById(R.id.name).performClick();
		assertTrue(app.waitFor(() -> lv.getCount() == 3 && lv.getItemAtPosition(1) != null));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("钱" + key, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("旧书", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("好书", ((TextView) row.findViewById(R.id.content)).getText().toString());
		row.findViewById(R.id.shop_group).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		assertTrue(app.waitFor(() -> text(u, R.id.middl_text).equals("钱" + key)));
	}

	@Test
	public void boardAndSearchLoadMoreAppendTheNextPage() throws Exception {
		String key = "p" + System.nanoTime() % 100000000;
		String owner = AppDriver.newUser("周八");
		for (int i = 0; i < 21; i++) {
			offer(owner, "1", key + "-" + i, "");
		}
		View tab = board(AppDriver.newUser("吴九"), 1);
		ListView lv = tab.findViewById(R.id.lv_commandpager);
		assertTrue(app.waitFor(() -> (key + "-20").equals(title(lv, 0)) && lv.getCount() == 22));
		assertTrue(more(lv) && app.waitFor(() -> (key + "-0").equals(title(lv, 20)) && (key + "-20").equals(title(lv, 0))));
		tab.getRootView().findViewById(R.id.right_image).performClick();
		SearchActivity s = app.waitForActivity(SearchActivity.class);
		((EditText) s.findViewById(R.id.search_key)).setText(key);
		((EditText) s.findViewById(R.id.search_key)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView found = s.findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> found.getCount() == 12));
		assertTrue(more(found) && app.waitFor(() -> found.getCount() == 22 && (key + "-11").equals(title(found, 9))
				&& (key + "-10").equals(title(found, 10))));
	}

	@Test
	public void ownPageDeletesOwnItemAfterAsking() throws Exception {
		String me = AppDriver.newUser("郑十");
		String keep = "留下" + System.nanoTime(), gone = "删掉" + System.nanoTime();
		offer(me, "1", keep, "");
		offer(me, "1", gone, "");
		ListView lv = board(me, 1).findViewById(R.id.lv_commandpager);
		assertTrue(app.waitFor(() -> gone.equals(title(lv, 0))));
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		GoodDetailActivity d = app.waitForActivity(GoodDetailActivity.class);
		assertTrue(app.waitFor(() -> text(d, R.id.name_view).equals("郑十")));
		d.findViewById(R.id.information_center).performClick();
		UserActivity u = app.waitForActivity(UserActivity.class);
		ListView items = u.findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> items.getOnItemLongClickListener() != null && title(items, 1).equals(keep)));
		assertEquals(View.GONE, u.findViewById(R.id.single_talk).getVisibility());
		items.getOnItemLongClickListener().onItemLongClick(items, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertTrue(app.waitFor(() -> items.getCount() == 3 && keep.equals(title(items, 0))));
		assertFalse(AppDriver.callAs(me, "/search/information", "keyword=" + gone).contains(gone));
	}
}
