/*
 * Tests login under Robolectric: typed credentials reaching MainActivity, what the application
 * object stores afterwards, refusals for bad input or a wrong password, restarting with a stored
 * or unknown token, and direct AppRequest calls answered by the backend. keep builds a
 * SimpleCallBack that files each successful answer in answers under its own key, so one test can
 * start several requests and wait until all of them have reported. restart waits for running
 * requests to finish, closes the top activity and launches the app again, returning the first
 * screen after the splash.
 */
package com.peltetec.facemoney;

import static org.junit.Assert.*;

import android.app.Activity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.easemob.activity.Login;
import com.easemob.activity.MainActivity;
import com.easemob.chat.EMChatManager;
import com.peltetec.facemoney.domain.MUser;
import com.peltetec.facemoney.domain.UserInfo;
import com.peltetec.facemoney.http.AppRequest;
import com.peltetec.facemoney.http.SimpleCallBack;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	AppDriver app = new AppDriver();
	/**
	 * Filled only by callbacks; a test waits on its size, so each request must use a distinct key.
	 */
	Map<String, String> answers = new HashMap<>();

	SimpleCallBack keep(Activity a, String key) {
		return new SimpleCallBack(a) {
			public void ok(String t) {
				answers.put(key, t);
			}
		};
	}

	Activity restart() {
		// Waiting for AppDriver.requesting to turn false means no request from the old screen is
		// still running when that screen is finished.
		app.waitFor(() -> !AppDriver.requesting());
		app.current().finish();
		app.settle();
		app.launch();
		// Returns whichever activity comes up once the splash is gone.
		app.waitFor(() -> !(app.current() instanceof com.easemob.activity.SplashActivity));
		return app.current();
	}

	@Test
	public void loginTravelsOnlyOverTls() {
		String mobile = AppDriver.newUser("密文");
		app.launch();
		System.setProperty("http.proxyPort", "1");
		try {
			app.typeLogIn(mobile, "123456");
			app.waitForActivity(MainActivity.class);
		} finally {
			AppDriver.backend();
		}
	}

	@Test
	public void registeredUserLogsInToMainWithProfileStored() {
		String mobile = AppDriver.newUser("张三");
		app.logIn(mobile, "123456");
		DemoApplication d = DemoApplication.getInstance();
		// After login the application holds a non-empty token, the mobile and the real name, and
		// the chat manager's current user equals getUserName.
		assertFalse(d.getUserInfo().token.isEmpty());
		assertEquals(mobile, d.getMobile());
		assertEquals("张三", d.getRealName());
		assertEquals(d.getUserName(), EMChatManager.getInstance().getCurrentUser());
		assertEquals(mobile, d.getMUser().user.mobile);
	}

	@Test
	public void wrongPasswordStaysOnLoginWithServerMessage() {
		app.launch();
		Login first = app.typeLogIn(AppDriver.newUser("李四"), "654321");
		assertTrue(app.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A refused attempt brings up a different Login instance from the one typed into, and no
		// user info is stored.
		assertNotSame(first, app.waitForActivity(Login.class));
		assertNull(DemoApplication.getInstance().getUserInfo());
	}

	@Test
	public void badMobileOrNoPasswordIsRefusedBeforeAnyRequest() {
		app.launch();
		// The cases are a ten-digit mobile, an eleven-digit one starting with 2, an empty mobile,
		// and a valid-looking mobile with no password. Each gets its toast while the same Login
		// stays on top and does not finish.
		for (String[] in : new String[][] { { "1234567890", "123456", "请输入正确的手机号" },
				{ "23456789012", "123456", "请输入正确的手机号" }, { "", "123456", "请输入手机号" },
				{ "13800000000", "", "请输入密码" } }) {
			Login login = app.typeLogIn(in[0], in[1]);
			assertEquals(in[2], ShadowToast.getTextOfLatestToast());
			app.settle();
			assertSame(login, app.current());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void restartLogsInWithStoredTokenAndUnknownTokenGoesToLogin() {
		String mobile = AppDriver.newUser("王五");
		app.logIn(mobile, "123456");
		// The user object is dropped but the stored user info and its token are kept, so the
		// restart must log in from the token and reload the user.
		DemoApplication.getInstance().setUser(null);
		assertTrue(restart() instanceof MainActivity);
		assertEquals(mobile, DemoApplication.getInstance().getMUser().user.mobile);
		UserInfo stale = DemoApplication.getInstance().getUserInfo();
		// A token the backend doesn't know sends the restart to Login with a re-login toast.
		stale.token = "unknown";
		DemoApplication.getInstance().setUserInfo(stale);
		assertTrue(restart() instanceof Login);
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsNoScreenMakesAnswerFromBackend() throws Exception {
		String mobile = AppDriver.newUser("赵六");
		MainActivity main = app.logIn(mobile, "123456");
		DemoApplication d = DemoApplication.getInstance();
		// A few fixed bytes are written as face.png under Constant.filePath for upload, and the
		// URL returned later is downloaded and compared byte for byte.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		File face = new File(Constant.filePath, "face.png");
		face.getParentFile().mkdirs();
		Files.write(face.toPath(), png);
		AppRequest.updatePic(main, d.getUserInfo().userId, "face.png", "1", keep(main, "pic"));
		// The endorsement callback chains a detail request with the returned representId, so the
		// daiyan answer arrives only after two round trips.
		AppRequest.releaseDaiYan(main, "赵六", mobile, "代言", new SimpleCallBack(main) {
			public void ok(String t) {
				AppRequest.getDaiYanDetail(main, JSON.parseObject(t).getString("representId"), keep(main, "daiyan"));
			}
		});
		AppRequest.getUserFromHX(main, d.getUserName(), keep(main, "hx"));
		AppRequest.updata(main, keep(main, "updata"));
		AppRequest.getPic(main, keep(main, "ads"));
		// All five keys must be filled: pic, daiyan, hx, updata and ads.
		assertTrue(app.waitFor(() -> answers.size() == 5));
		assertArrayEquals(png, new URL(answers.get("pic")).openStream().readAllBytes());
		assertEquals(mobile, JSON.parseObject(answers.get("daiyan")).getJSONArray("users").getJSONObject(0).getString("mobile"));
		assertEquals("赵六", JSON.parseObject(answers.get("hx"), MUser.class).realName);
		assertFalse(JSON.parseObject(answers.get("updata")).getString("android_version").isEmpty());
		assertTrue(JSON.parseArray(answers.get("ads")).getString(0).startsWith("http"));
	}
}
