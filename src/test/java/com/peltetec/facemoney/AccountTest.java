/*
 * Robolectric tests of account flows: registering, resetting a password, changing the mobile
 * number, setting a nickname and home address, and logging out. They run through AppDriver against
 * the in-process BackendServer. The type helper fills an EditText. The click helper clears
 * recorded toasts, taps a view and settles. The code helper taps a button and reads the
 * verification code the backend then records for that mobile. Each test makes its own user with
 * newUser or freeMobile, so tests never share accounts.
 */
package com.peltetec.facemoney;

import static com.peltetec.facemoney.AppDriver.text;
import static org.junit.Assert.*;

import java.util.Objects;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.easemob.activity.Login;
import com.easemob.activity.SetNickNameActivity;
import com.easemob.secondview.SecondViewSetUp;
import com.peltetec.facemoney.activity.Login.AddInformationActivity;
import com.peltetec.facemoney.activity.Login.ChangeMobActivity;
import com.peltetec.facemoney.activity.Login.RegistActivity;
import com.peltetec.facemoney.activity.Login.SetPsdActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own driver and back
	 * stack. The constructor also drains replies left over from the previous test.
	 */
	final AppDriver app = new AppDriver();

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	void click(int id) {
		// Clearing first means toastIs only sees toasts raised by this click. In registerFromLogin
		// the same message appears twice, and without the reset the second check would pass on the
		// first toast.
		ShadowToast.reset();
		app.current().findViewById(id).performClick();
		app.settle();
	}

	void toastIs(String text) {
		assertTrue(text, app.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Remembers the last code, taps, and waits until the backend records a different one. If none
	 * arrives within ten seconds, the result of waitFor is ignored and whatever code is then
	 * recorded is returned.
	 */
	String code(int button, String mobile) {
		String old = AppDriver.backend().lastCode(mobile);
		click(button);
		app.waitFor(() -> !Objects.equals(old, AppDriver.backend().lastCode(mobile)));
		return AppDriver.backend().lastCode(mobile);
	}


	/**
	 * Logs in with the password that newUser sets, then opens the settings screen from the "mine"
	 * tab.
	 */
	SecondViewSetUp setUp(String mobile) {
		app.logIn(mobile, "123456");
		click(R.id.tab_mine);
		click(R.id.rl_setup);
		return app.waitForActivity(SecondViewSetUp.class);
	}

	/**
	 * Logs out and back in, so later checks read values reloaded from the backend rather than
	 * state left on screen.
	 */
	SecondViewSetUp relogIn(String mobile) {
		click(R.id.logout);
		app.waitForActivity(Login.class);
		return setUp(mobile);
	}

	@Test
	public void registerFromLogin() {
		app.launch();
		app.waitForActivity(Login.class);
		click(R.id.regist);
		RegistActivity regist = app.waitForActivity(RegistActivity.class);
		type(regist, R.id.ed_regist_num, "2345");
		click(R.id.next);
		toastIs("请输入正确的手机号");
		String mobile = AppDriver.freeMobile();
		type(regist, R.id.ed_regist_num, mobile);
		click(R.id.next);
		AddInformationActivity add = app.waitForActivity(AddInformationActivity.class);
		type(add, R.id.moble, "1234");
		click(R.id.verify_code);
		toastIs("请输入正确的手机号");
		// A malformed mobile must never reach the backend, so no code is recorded for it.
		assertNull(AppDriver.backend().lastCode("1234"));
		type(add, R.id.moble, mobile);
		type(add, R.id.verify, code(R.id.verify_code, mobile));
		// After a code request, the button must show this label and stay disabled.
		assertTrue(app.waitFor(() -> text(add, R.id.verify_code).equals("59")));
		assertFalse(add.findViewById(R.id.verify_code).isEnabled());
		type(add, R.id.realname, "Tom");
		click(R.id.next);
		toastIs("姓名须为2到6个汉字");
		type(add, R.id.realname, "王小明");
		click(R.id.next);
		app.waitForActivity(Login.class);
		click(R.id.regist);
		type(app.waitForActivity(RegistActivity.class), R.id.ed_regist_num, mobile);
		click(R.id.next);
		toastIs("该手机号已注册");
		// A duplicate registration leaves the user on the registration screen.
		assertTrue(app.current() instanceof RegistActivity);
	}

	@Test
	public void newPasswordThenLogIn() {
		String mobile = AppDriver.newUser("赵六");
		app.launch();
		app.waitForActivity(Login.class);
		click(R.id.forget_psd);
		SetPsdActivity set = app.waitForActivity(SetPsdActivity.class);
		type(set, R.id.username, mobile);
		type(set, R.id.verify_code, code(R.id.get_verify, mobile));
		type(set, R.id.new_psd, "abc789");
		type(set, R.id.comfirm_new_psd, "abc788");
		click(R.id.next);
		toastIs("两次密码不一致");
		type(set, R.id.comfirm_new_psd, "abc789");
		click(R.id.next);
		app.waitForActivity(Login.class);
		app.logIn(mobile, "abc789");
	}

	@Test
	public void changeMobileThenLogInWithIt() {
		String old = AppDriver.newUser("钱七");
		String mobile = AppDriver.freeMobile();
		setUp(old);
		click(R.id.change_mob);
		ChangeMobActivity change = app.waitForActivity(ChangeMobActivity.class);
		type(change, R.id.mobile_num, old);
		type(change, R.id.verify_code, code(R.id.get_verify, old));
		click(R.id.next);
		// Success on the first step shows up as the mobile field being cleared. The same screen
		// then takes the new number.
		assertTrue(app.waitFor(() -> text(change, R.id.mobile_num).isEmpty()));
		type(change, R.id.mobile_num, mobile);
		type(change, R.id.verify_code, code(R.id.get_verify, mobile));
		click(R.id.next);
		toastIs("修改成功");
		app.waitForActivity(SecondViewSetUp.class);
		click(R.id.logout);
		Login login = app.waitForActivity(Login.class);
		type(login, R.id.mobile, old);
		type(login, R.id.password, "123456");
		click(R.id.login);
		// After the change, the old number no longer logs in.
		toastIs("该手机号未注册");
		app.logIn(mobile, "123456");
		assertEquals(mobile, DemoApplication.getInstance().getMobile());
	}

	@Test
	public void nickname() {
		String mobile = AppDriver.newUser("孙八");
		SecondViewSetUp setUp = setUp(mobile);
		click(R.id.set_nick);
		SetNickNameActivity nick = app.waitForActivity(SetNickNameActivity.class);
		type(nick, R.id.edit_name, "  ");
		click(R.id.right);
		toastIs("请输入昵称");
		// A nickname of only spaces is rejected, and the screen stays open.
		assertSame(nick, app.current());
		type(nick, R.id.edit_name, "小八");
		click(R.id.right);
		app.waitForActivity(SecondViewSetUp.class);
		// A successful save leaves the settings screen with RESULT_OK set as its own result code.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(setUp).getResultCode());
		relogIn(mobile);
		assertEquals("小八", DemoApplication.getInstance().getHXNickName());
	}

	@Test
	public void homeAddress() {
		String mobile = AppDriver.newUser("周九");
		SecondViewSetUp setUp = setUp(mobile);
		type(setUp, R.id.home_address, "北京市海淀区1号");
		click(R.id.save_address);
		toastIs("保存成功");
		assertEquals("北京市海淀区1号", text(relogIn(mobile), R.id.home_address));
	}

	@Test
	public void logOutThenLaterStartLandsOnLogin() {
		setUp(AppDriver.newUser("吴十"));
		click(R.id.logout);
		app.waitForActivity(Login.class);
		// A fresh launch after logout lands on Login, so the logged-in state is not kept.
		app.launch();
		app.waitForActivity(Login.class);
	}
}
