/*
 * Checks that starting the app with no stored login ends on the Login screen, whether or not
 * SplashActivity shows first.
 */
package com.peltetec.facemoney;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.easemob.activity.Login;
import com.easemob.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherWithNoStoredLoginReachesLogin() {
		AppDriver app = new AppDriver();
		assertTrue(app.launch() instanceof SplashActivity || app.current() instanceof Login);
		app.waitForActivity(Login.class);
	}
}
