/*
 * Runs the app by hand. main starts a BackendServer on the port in the first argument or 0, makes
 * it the proxy, and sets appStart so AppDriver.backend starts no second server. It then runs the
 * start test through JUnitCore and exits with 0 on success, 1 otherwise.
 */
package com.peltetec.facemoney;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The app's start on this machine: the backend stand-in, then the app under Robolectric (its
 * host here) from the manifest's launcher activity; prints the activity it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		BackendServer server = BackendServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.useAsProxy();
		System.setProperty("appStart", "true");
		System.out.println("backend stand-in on port " + server.getPort());
		boolean ok = JUnitCore.runClasses(AppStart.class).wasSuccessful();
		server.stop();
		System.exit(ok ? 0 : 1);
	}

	@Test
	public void start() {
		AppDriver app = new AppDriver();
		app.launch();
		// A condition that never holds lets the app run the full ten seconds before the top
		// activity is reported.
		app.waitFor(() -> false);
		Activity reached = app.current();
		System.out.println("reached: " + reached.getClass().getName() + " (" + reached.getTitle() + ")");
	}
}
