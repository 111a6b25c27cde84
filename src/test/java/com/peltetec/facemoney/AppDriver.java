/*
 * Acts as the Android activity manager for Robolectric tests. launch and start build the first
 * activity. settle drains the main looper and mirrors started and finishing activities onto a list
 * used as the back stack, passing results back to the activity that asked for them. waitFor and
 * waitForActivity repeat settle while advancing the looper clock until a condition holds. Static
 * helpers post to the in-process BackendServer over HTTP to create users and fixtures; backend()
 * must run before any request so the JVM proxy is set.
 */
package com.peltetec.facemoney;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.widget.EditText;
import android.widget.TextView;

import com.easemob.activity.Login;
import com.easemob.activity.MainActivity;

import backend.BackendServer;

/**
 * Runs the app as Android would: the launcher activity first, then every activity it starts, on
 * top of a back stack; a finished activity hands its result to the one that started it for result.
 * The backend stand-in runs in-process and the app reaches it through the JVM proxy setting.
 */
public class AppDriver {
	/**
	 * Static, so there is one server per class loader, which means one per Robolectric sandbox.
	 */
	static BackendServer server;

	/**
	 * The stand-in backend (unless AppStart runs one), started once per Robolectric sandbox (a test
	 * in another graphics mode runs in its own) and set as the JVM's HTTP and HTTPS proxy.
	 */
	public static BackendServer backend() {
		// When the appStart property is set, AppStart has already started a server and set the
		// proxy, so none is started here and the field stays null.
		if (server == null && System.getProperty("appStart") == null) {
			server = BackendServer.start(0);
		}
		if (server != null) {
			// Runs on every call, not only at first start, so each request path reasserts the
			// proxy setting.
			server.useAsProxy();
		}
		return server;
	}

	/**
	 * Seeded from the clock so that runs started at different times draw different numbers. With a
	 * seed of 12345678, the next freeMobile returns "10012345679".
	 */
	private static long users = System.currentTimeMillis() % 100000000L;

	/** The text of the TextView with that id in an activity, a view or a dialog. */
	static String text(Object o, int id) {
		// Calls findViewById(int) by reflection, so this works on an Activity, a View or a Dialog
		// without a common type.
		return ((TextView) callInstanceMethod(o, "findViewById", ClassParameter.from(int.class, id))).getText().toString();
	}

	/** A mobile that no user has yet. */
	static String freeMobile() {
		return "1" + String.format("%010d", ++users);
	}

	/** A fixture: registers a user with the backend stand-in and sets password "123456"; returns the mobile. */
	public static String newUser(String name) {
		// Each lastCode read must follow its own verify request, because only the latest code per
		// mobile is read. The password step needs the second code, not the registration one.
		String mobile = freeMobile();
		call("/user/verify", "type", "1", "mobile", mobile);
		call("/user/register", "mobile", mobile, "code", backend().lastCode(mobile), "name", name);
		call("/user/verify", "type", "3", "mobile", mobile);
		call("/user/password", "mobile", mobile, "code", backend().lastCode(mobile), "password", "123456");
		return mobile;
	}

	/** Posts a form to the backend stand-in, as the app's host names it. */
	public static String call(String path, String... params) {
		// Makes sure the proxy is set before the connection below is opened.
		backend();
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				// Params alternate key, value. Only values are URL-encoded as UTF-8. An odd count
				// makes params[i + 1] throw, and the catch below wraps that.
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// The host is not reached directly; the proxy set by backend() routes the request to
			// the in-process server.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://api.sharing.example" + path).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			// Any failure is rethrown unchecked, including an error status, because
			// HttpURLConnection.getInputStream throws for those.
			throw new IllegalStateException(e);
		}
	}

	/** From the app's start, logs in on the Login screen and returns MainActivity. */
	public MainActivity logIn(String mobile, String password) {
		// Always pushes a new launcher activity on top of whatever is already on the stack.
		launch();
		typeLogIn(mobile, password);
		return waitForActivity(MainActivity.class);
	}

	/** Types into the Login screen on top and taps login; returns that screen. */
	public Login typeLogIn(String mobile, String password) {
		Login login = waitForActivity(Login.class);
		((EditText) login.findViewById(R.id.mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Does not settle; the caller's waitForActivity does.
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/**
	 * One back-stack entry. requestCode is -1 for a plain start and 0 or more when started for a
	 * result.
	 */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	/**
	 * The last element is the top of the stack.
	 */
	final List<Screen> stack = new ArrayList<Screen>();

	/** Answers to requests that an earlier test left running land in this test's main looper: let them land and drop them. */
	public AppDriver() {
		// Waits at most 500 × 10 ms while any thread is inside xUtils HttpUtils. It then idles the
		// main looper up to 100 times, swallowing failures from callbacks aimed at the earlier
		// test's activities, and stops at the first clean idle.
		for (int i = 0; i < 500 && requesting(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		for (int i = 0; i < 100; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			} catch (Throwable stale) {
				// an answer for an activity of the earlier test
			}
		}
	}

	static boolean requesting() {
		// Scans every live thread's stack for frames whose class name has that prefix.
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : trace) {
				if (element.getClassName().startsWith("com.lidroid.xutils.HttpUtils")) {
					return true;
				}
			}
		}
		return false;
	}
	/** Intents that named no activity of the app (dialing, picking a picture, ...). */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		// The launcher intent from the manifest names its component, which start needs.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		backend();
		try {
			// Only explicit intents work here. Request code -1 means no result is delivered when
			// this activity finishes.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			open(cls, intent, -1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
		return current();
	}

	void open(Class<? extends Activity> cls, Intent intent, int requestCode) {
		// The old top is paused and stopped unless it is already finishing; settle tears down
		// finishing ones.
		if (!stack.isEmpty()) {
			Activity top = current();
			if (!top.isFinishing()) {
				top().controller.pause().stop();
			}
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.controller = Robolectric.buildActivity(cls, intent);
		stack.add(screen);
		// setup drives the new activity through create, start and resume.
		screen.controller.setup();
	}

	Screen top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity on top of the stack. */
	public Activity current() {
		// Null when the stack is empty, so callers may see null before launch.
		return stack.isEmpty() ? null : top().controller.get();
	}

	/** Runs the main looper once and follows started and finished activities. */
	@SuppressWarnings("unchecked")
	public void settle() {
		// Each round idles the looper, then handles at most one change: an activity started from
		// the top, or else the highest finishing activity. It returns after a round with no
		// change, and after 50 rounds at most.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(current()).getNextStartedActivityForResult();
			if (next != null) {
				changed = true;
				Intent intent = next.intent;
				if (intent.getComponent() == null) {
					// Implicit intents such as dialing or picking a picture are only recorded, so
					// tests can inspect them or answer them.
					outside.add(intent);
				} else {
					try {
						open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent,
								next.requestCode);
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			// Skipped in a round where a start already counted as the change.
			for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
				Screen screen = stack.get(i);
				Activity activity = screen.controller.get();
				if (activity.isFinishing()) {
					changed = true;
					stack.remove(i);
					// After the removal, i equals the size only if the removed screen was the top.
					// The top gets a full teardown, a result for the screen below and a restart of
					// that screen. A screen lower down is only destroyed.
					if (i == stack.size()) {
						screen.controller.pause().stop().destroy();
						if (i > 0) {
							Screen below = stack.get(i - 1);
							// Results go back only for screens started for a result. The screen's
							// own intent is passed so the receiver can match the request.
							if (screen.requestCode >= 0) {
								ShadowActivity shadow = shadowOf(activity);
								shadowOf(below.controller.get()).receiveResult(screen.intent, shadow.getResultCode(),
										shadow.getResultIntent());
							}
							// A screen below that is also finishing is not restarted; a later
							// round removes it.
							if (!below.controller.get().isFinishing()) {
								below.controller.restart().resume();
							}
						}
					} else {
						screen.controller.destroy();
					}
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	/** Lets time pass (requests, timers) until the condition holds, for at most ten seconds. */
	public boolean waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds of wall-clock time. Each pass settles and checks, then moves
		// the looper clock 100 ms and sleeps 10 ms of real time so background HTTP threads can
		// post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}

	/** Waits until an activity of the class is on top, and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitForActivity(final Class<T> cls) {
		if (!waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// A finishing activity still on top does not count, because settle is about to pop
				// it.
				return cls.isInstance(current()) && !current().isFinishing();
			}
		})) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but on " + current());
		}
		return (T) current();
	}

	/** Logs that user (password "123456") in with the backend stand-in and returns that key of the answer's data. */
	static String enter(String mobile, String key) {
		// Logs in with the fixture password and returns one field of the reply's data object.
		return com.alibaba.fastjson.JSON.parseObject(call("/user/enter", "type", "2", "mobile", mobile, "password", "123456")).getJSONObject("data").getString(key);
	}

	/** Posts a body to the backend stand-in as that user (password "123456"), for fixtures. */
	public static String callAs(String mobile, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.sharing.example" + path).openConnection();
		c.setDoOutput(true);
		// Every callAs logs in first to get a fresh token. The body goes out without a content
		// type, and an error status throws.
		c.setRequestProperty("Token", enter(mobile, "token"));
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
