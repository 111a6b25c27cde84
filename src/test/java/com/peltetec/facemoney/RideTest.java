/*
 * Robolectric tests that drive the app through AppDriver while a backend is reached over HTTP.
 * Trips are started and ended directly with AppDriver.callAs, and screens are driven by clicks,
 * synthetic QR camera frames, simulated GPS fixes and by moving the main looper's clock forward
 * with idle. Location is cleared before and after every test, and the unlock window is set back to
 * a day afterwards, because tests change both. Several tests build backend state (rides,
 * representatives, open trips) before logging in, because the dialogs they check appear after
 * login.
 */
package com.peltetec.facemoney;

import static com.peltetec.facemoney.AppDriver.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.*;
import android.os.*;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.JSON;
import com.easemob.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltetec.facemoney.activity.UserActivity;
import com.peltetec.facemoney.adapter.DaiYanAdapter;
import com.peltetec.facemoney.domain.MUser;
import com.qr.*;
import com.qr.adapter.RideAdapter;
import com.qr.model.list.RideData;
import com.qr.widget.NoticeDialog;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RideTest {
	AppDriver app = new AppDriver();

	/**
	 * Each test starts without a fix. Zero coordinates are what the end-ride and scan paths below
	 * answer with the 定位失败 toast.
	 */
	@Before
	public void noFix() {
		setStaticField(DemoApplication.class, "mLongitude", 0f);
		setStaticField(DemoApplication.class, "mLatitude", 0f);
	}

	/**
	 * Undoes what tests may have changed: a fix simulated by fix() and a window of -1 set by the
	 * credit tests. 86400000 ms is 24 h.
	 */
	@After
	public void dayWindow() {
		noFix();
		AppDriver.backend().setUnlockWindowMs(86400000L);
	}

	/**
	 * Starts a trip through the API with dummy coordinates 1,1 and returns data.trip_id. This is
	 * needed to end the trip later.
	 */
	static String startTrip(String mobile, String bike) throws Exception {
		return JSON.parseObject(AppDriver.callAs(mobile, "/bicycle/trip/start", "bikeno=" + bike + "&start_lng=1&start_lat=1")).getJSONObject("data").getString("trip_id");
	}

	/**
	 * Runs n complete trips on the same bike. Starting each one makes the backend settle the
	 * bike's previous trip against the current unlock window, which is how the credit tests build
	 * up gains or deductions.
	 */
	static void rides(String mobile, String bike, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			String id = startTrip(mobile, bike);
			AppDriver.callAs(mobile, "/bicycle/trip/end", "trip_id=" + id + "&end_lng=1&end_lat=1");
		}
	}

	/**
	 * Feeds a GPS fix at 30.5, 114.3, timestamped with the current elapsed realtime, to the shadow
	 * LocationManager. idle(0) then runs the queued main-thread work so listeners see it before
	 * the next step.
	 */
	void fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.5);
		l.setLongitude(114.3);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle(0);
	}

	/**
	 * Moves the main looper's clock forward s seconds and runs every task that falls due. idle(0)
	 * runs only what is already due.
	 */
	static void idle(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The home tab fragment, found by its tag. Tests read its private fields and call its private
	 * methods by reflection.
	 */
	static android.support.v4.app.Fragment tab0(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab0");
	}

	static ListView home(Activity main) {
		return tab0(main).getView().findViewById(R.id.listview);
	}

	/**
	 * Waits until the latest dialog holds the given view, so different dialogs are told apart by
	 * content rather than by class.
	 */
	Dialog dialog(int id) {
		assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Draws a 160×160 QR code into a 640×480 preview frame and hands it to the camera's preview
	 * callback. The buffer is 640*480*3/2 bytes, a YUV 4:2:0 frame, all set to 255 (white). Module
	 * (x, y) becomes the black byte (70+y)*640+80+x, so module (1,1) is byte 45521. The loop then
	 * polls the support object's decoding flag, so that the decode has finished before the looper
	 * is idled.
	 */
	void scan(Activity main, String code) throws Exception {
		Object support = getField(tab0(main), "mQRCodeSupport");
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 160, 160);
		byte[] f = new byte[640 * 480 * 3 / 2];
		Arrays.fill(f, (byte) 255);
		for (int i = 0; i < 160 * 160; i++)
			if (m.get(i % 160, i / 160)) f[(70 + i / 160) * 640 + 80 + i % 160] = 0;
		shadowOf((Camera) getField(support, "camera")).invokePreviewCallback(f);
		while ((boolean) getField(support, "decoding")) Thread.sleep(10);
		idle(0);
	}

	@Test
	public void scanRideCountdownEnd() throws Exception {
		Activity main = app.logIn(AppDriver.newUser("骑手"), "123456");
		assertTrue(app.waitFor(() -> home(main).getHeaderViewsCount() == 2));
		fix();
		scan(main, "http://www.plates.example/plate/1001");
		RidingActivity r = app.waitForActivity(RidingActivity.class);
		assertEquals("NO.1001的开锁密码", text(r, R.id.tv_riding_number_unlock));
		assertTrue((text(r, R.id.tv_pwd_1) + text(r, R.id.tv_pwd_2) + text(r, R.id.tv_pwd_3) + text(r, R.id.tv_pwd_4)).matches("\\d{4}"));
		// The unlock screen counts down 120 s before the ride is timed. idle(130) steps past it,
		// so the flipper must have moved to the riding view.
		assertEquals("120 s后开始计算行程,如有问题请报修", text(r, R.id.tv_timer));
		idle(130);
		assertEquals(1, ((ViewFlipper) r.findViewById(R.id.view_flipper)).getDisplayedChild());
		assertTrue(text(r, R.id.tv_riding_time).matches("00:00:0[1-9]"));
		r.findViewById(R.id.btn_end_riding).performClick();
		Activity end = app.waitForActivity(EndRideActivity.class);
		// Clears the fix before the first confirm to check the refusal, then restores it so the
		// second confirm can end the trip.
		noFix();
		end.findViewById(R.id.btn_end_confirm).performClick();
		assertEquals("定位失败,稍后重试!", toast());
		fix();
		end.findViewById(R.id.btn_end_confirm).performClick();
		Activity main2 = app.waitForActivity(MainActivity.class);
		assertTrue(app.waitFor(() -> home(main2).getHeaderViewsCount() == 2));
	}

	@Test
	public void refusedCodesRepairAndPull() throws Exception {
		Activity main = app.logIn(AppDriver.newUser("修车"), "123456");
		ListView lv = home(main);
		assertTrue(app.waitFor(() -> lv.getHeaderViewsCount() == 2));
		scan(main, "http://www.other.example/plate/1002");
		assertEquals("车牌号无效", toast());
		ShadowToast.reset();
		// Without a fix, this first valid scan shows no toast, while the repeat 3 s later shows
		// the location failure. Only after fix() does a scan open the riding screen.
		scan(main, "http://plates.example/plate/1002");
		assertNull(toast());
		idle(3);
		scan(main, "http://plates.example/plate/1002");
		assertEquals("定位失败,稍后重试!", toast());
		idle(3);
		fix();
		scan(main, "http://plates.example/plate/1002");
		RidingActivity r = app.waitForActivity(RidingActivity.class);
		assertEquals("(车牌号: 1002)", text(r, R.id.tv_riding_number));
		r.findViewById(R.id.btn_repair).performClick();
		assertSame(main, app.waitForActivity(MainActivity.class));
		assertEquals("报修成功", toast());
		// After a repair the pull-to-scan header is hidden. The gesture below (down at y=100, move
		// to y=300) must show the release hint, and the up event must bring the header back with
		// its text reset.
		assertEquals(1, lv.getHeaderViewsCount());
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		TextView hint = (TextView) ((ViewGroup) ((ViewGroup) lv.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("松开开始扫码", hint.getText().toString());
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		assertEquals(2, lv.getHeaderViewsCount());
		assertEquals("下拉开始骑行", hint.getText().toString());
	}

	@Test
	public void openTripDialogEnds() throws Exception {
		String m = AppDriver.newUser("老骑手");
		// The trip is opened before login, so the home screen must come up with the open-trip
		// dialog for bike 1003.
		AppDriver.callAs(m, "/bicycle/trip/start", "bikeno=1003&start_lng=1&start_lat=1");
		Activity main = app.logIn(m, "123456");
		Dialog d = dialog(R.id.tv_riding_number);
		assertEquals("1003", text(d, R.id.tv_riding_number));
		String time = text(d, R.id.tv_riding_time);
		// Both real time and looper time are moved forward, so the dialog's riding time has to
		// change whichever clock it ticks on.
		Thread.sleep(1000);
		idle(1);
		assertNotEquals(time, text(d, R.id.tv_riding_time));
		d.findViewById(R.id.btn_end_riding).performClick();
		assertEquals("定位失败,稍后重试!", toast());
		fix();
		d.findViewById(R.id.btn_end_riding).performClick();
		assertTrue(app.waitFor(() -> !d.isShowing() && home(main).getHeaderViewsCount() == 2));
		assertEquals("行程已结束!", toast());
	}

	@Test
	public void deduct20022AndHistoryPages() throws Exception {
		String m = AppDriver.newUser("历史");
		// With the day-long window, each of the 11 starts on bike 1002 settles the one before as a
		// +5 gain (credit is capped at 100). Setting the window to -1 then makes the check at
		// login settle trip 11 as a −10 deduction, which is reported with status 20022 and shown
		// as the notice.
		rides(m, "1002", 11);
		AppDriver.backend().setUnlockWindowMs(-1);
		app.logIn(m, "123456");
		Dialog d = dialog(R.id.tv_notice);
		assertEquals("信用分被扣10分", text(d, R.id.tv_notice));
		d.findViewById(R.id.btn_notice_ok).performClick();
		ListView lv = app.waitForActivity(RideListActivity.class).findViewById(R.id.listview);
		// The list holds the newest trips first. Position 1 is trip 11 (−10) and position 2 is
		// trip 10 (+5), so position 0 is a header row. Twelve rows fit ten trips plus a header and
		// a footer, and the footer click loads the eleventh trip. A further click finds nothing
		// more, so the count stays at 13 once loading stops.
		assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 12));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("车牌号:1002", text(row, R.id.tv_riding_number));
		assertEquals("车辆丢失超过24h信用分-10", text(row, R.id.tv_riding_state) + text(row, R.id.tv_credit_point));
		row = lv.getAdapter().getView(2, null, lv);
		assertEquals("24h内有解锁信用分+5", text(row, R.id.tv_riding_state) + text(row, R.id.tv_credit_point));
		View footer = getField(lv, "mFooterView");
		footer.performClick();
		assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 13));
		footer.performClick();
		assertTrue(app.waitFor(() -> !(boolean) getField(lv, "mPullLoading")));
		assertEquals(13, lv.getAdapter().getCount());
	}

	@Test
	public void usedUpCredit20021() throws Exception {
		String m = AppDriver.newUser("失信");
		// With the window at -1, each start on bike 1003 settles the previous trip as −10. The
		// eleventh start still passes its credit check at 10 and then drops the credit to 0. The
		// currenttrip call settles trip 11 (credit −10) and uses up the 20022 notice. The check at
		// login can therefore only answer 20021, credit used up, and the scan header stays hidden.
		AppDriver.backend().setUnlockWindowMs(-1);
		rides(m, "1003", 11);
		AppDriver.callAs(m, "/bicycle/trip/currenttrip", "");
		Activity main = app.logIn(m, "123456");
		Dialog d = dialog(R.id.tv_notice);
		assertEquals("用户已被限制使用共享单车", text(d, R.id.tv_notice));
		assertEquals(1, home(main).getHeaderViewsCount());
	}

	@Test
	public void representativesPageAndOpen() throws Exception {
		for (int i = 0; i < 11; i++)
			BoardTest.rep(AppDriver.newUser("代言" + i), "n");
		Activity main = app.logIn(AppDriver.newUser("看客"), "123456");
		ListView lv = home(main);
		// Thirteen rows are the two headers plus all eleven representatives on one page.
		assertTrue(app.waitFor(() -> lv.getHeaderViewsCount() == 2 && lv.getCount() == 13));
		// The list shows the newest representatives first. Position 2 with both headers, and
		// position 1 once the pull header is gone after returning, both land on 代言10.
		for (int pos = 2; pos > 0; pos--) {
			lv.performItemClick(null, pos, 0);
			UserActivity u = app.waitForActivity(UserActivity.class);
			assertTrue(app.waitFor(() -> "代言10".equals(text(u, R.id.middl_text))));
			u.finish();
			app.waitForActivity(MainActivity.class);
			assertEquals(1, lv.getHeaderViewsCount());
		}
		((View) getField(lv, "mFooterView")).performClick();
		assertTrue(app.waitFor(() -> lv.getCount() > 12));
	}

	@Test
	public void refusedRepairToastsAndStays() throws Exception {
		Activity main = app.logIn(AppDriver.newUser("报修"), "123456");
		// Bike 9999 is not a known bike, so the repair request is refused. The test checks that
		// the toast shows and that the riding screen stays in front.
		Intent ride = new Intent(main, RidingActivity.class).putExtra("bikeNo", "9999")
				.putExtra("trip", JSON.parseObject("{'trip_id':'1','bike_password':'1234'}", com.qr.model.trip.StartTrip.class));
		RidingActivity r = (RidingActivity) app.start(ride);
		r.findViewById(R.id.btn_repair).performClick();
		assertTrue(app.waitFor(() -> "车辆不存在".equals(toast())));
		assertSame(r, app.current());
	}

	@Test
	public void closedRideDialogStopsTicking() throws Exception {
		String m = AppDriver.newUser("返回");
		String id = startTrip(m, "1001");
		try {
			Activity main = app.logIn(m, "123456");
			Dialog d = dialog(R.id.tv_riding_number);
			// Message 1 on the tab's handler is the dialog's tick. The checks below require it to
			// stop whenever the dialog closes (back press or activity finish) and to restart when
			// initTrip shows a new dialog.
			Handler h = getField(tab0(main), "mHandler");
			home(main).performItemClick(null, 0, 0);
			d.onBackPressed();
			idle(1);
			assertFalse(d.isShowing() || h.hasMessages(1));
			callInstanceMethod(tab0(main), "initTrip");
			assertTrue(app.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.tv_riding_number) != null));
			Dialog d2 = ShadowDialog.getLatestDialog();
			assertTrue(d2.isShowing() && h.hasMessages(1));
			main.finish();
			app.settle();
			idle(1);
			assertFalse(d2.isShowing() || h.hasMessages(1));
		} finally {
			// Ending the trip in finally keeps bike 1001 from being left in use. A start on a bike
			// with an open trip is refused, which would break later tests.
			AppDriver.callAs(m, "/bicycle/trip/end", "trip_id=" + id + "&end_lng=1&end_lat=1");
		}
	}

	@Test
	public void rowsRebindInAnyLocale() throws Exception {
		Activity main = app.logIn(AppDriver.newUser("换行"), "123456");
		Locale locale = Locale.getDefault();
		// With a German default locale, formatting that follows the locale would write "1,5 km".
		// The expected strings require a dot whatever the default locale is.
		Locale.setDefault(Locale.GERMANY);
		try {
			DaiYanAdapter a = new DaiYanAdapter(main, JSON.parseArray("[{realName:'甲',distance:'1500',represent:{name:'店',desc:'好'}},{realName:'乙',distance:'900'},{realName:'丙',represent:{name:'',desc:''}}]", MUser.class));
			View row = a.getView(0, null, null);
			assertEquals("店好1.5 km", text(row, R.id.title) + text(row, R.id.content) + text(row, R.id.distance));
			// The row from item 0 is passed back in for reuse, so its title, content and distance
			// must be cleared for item 1, which has no represent entry. An avatar drawable must
			// still be set.
			row = a.getView(1, row, null);
			assertEquals("", text(row, R.id.title) + text(row, R.id.content) + text(row, R.id.distance));
			assertNotNull(((ImageView) row.findViewById(R.id.avatar)).getDrawable());
			row = a.getView(2, a.getView(0, row, null), null);
			assertEquals("0.00 km", text(row, R.id.title) + text(row, R.id.content) + text(row, R.id.distance));
		} finally {
			Locale.setDefault(locale);
		}
		RideData data = JSON.parseObject("{trip:[{status:'3',sponsor_info:{sponsorName:'甲'},bike:{bikeNo:'1001'}},{status:'3',sponsor_info:{sponsorName:'乙'}}]}", RideData.class);
		RideAdapter r = new RideAdapter(main, data.trip);
		// The second trip has no bike, so the reused row must not keep "1001" from the first.
		View row = r.getView(1, r.getView(0, null, null), null);
		assertEquals("赞助商:乙", text(row, R.id.tv_sponsor) + text(row, R.id.tv_riding_number));
		// Writes the data to a Parcel and reads it back, which must keep the nested bike number.
		Parcel p = Parcel.obtain();
		data.writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals("1001", RideData.CREATOR.createFromParcel(p).trip.get(0).bike.bikeNo);
		NoticeDialog n = new NoticeDialog(main);
		n.showAsMessage("标题", "内容");
		assertEquals("标题内容", text(n, R.id.tv_notice) + text(n, R.id.tv_message));
	}

	@Test
	public void failedTripPageStopsSpinner() throws Exception {
		String m = AppDriver.newUser("断网");
		rides(m, "1002", 11);
		Activity main = app.logIn(m, "123456");
		ListView lv = app.start(new Intent(main, RideListActivity.class)).findViewById(R.id.listview);
		assertTrue(app.waitFor(() -> lv.getAdapter().getCount() == 12));
		// Port 1 on the https proxy makes the next page request fail. The test checks that the
		// footer's loading state is cleared rather than left spinning.
		System.setProperty("https.proxyPort", "1");
		try {
			((View) getField(lv, "mFooterView")).performClick();
			assertTrue(app.waitFor(() -> !(boolean) getField(lv, "mPullLoading")));
		} finally {
			AppDriver.backend();
		}
	}
}
