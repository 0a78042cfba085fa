/*
 * Robolectric base for the screen tests. Before each test it starts StubServer once, points the
 * app at it, resets Store and clears BookTabHost's tab host. settle, waitUntil, later and idle
 * drive the main looper while the app's worker threads call the server. calling() spots those
 * threads by their stack frames. openLogin and login walk the splash and login screens to the main
 * screen, which every test starts from.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.melvovan.Contact2.Common.BookTabHost;

import stubserver.Store;
import stubserver.StubServer;

/** Starts the stand-in server in the test JVM and walks the app from its launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static, so one server serves every test that shares this class loader.
	 */
	static StubServer server;
	/** The main screen that the last login opened, to take it through its lifecycle. */
	static ActivityController<MainActivity> mainScreen;

	@Before
	public void startServer() throws Exception {
		if (server == null) server = StubServer.start();
		// Tests of another graphics mode run in another sandbox with its own server: point the
		// app back at this one.
		server.use();
		Store.reset();
		// Each test is a fresh start of the app: no tab host is left from another test.
		BookTabHost.removeTabHost();
	}

	@After
	public void settleCalls() throws Exception {
		settle();
	}

	/**
	 * Runs the main looper until no call to the server (or picture load) is under way and every answer is handled,
	 * then lets a second pass, so that what the screens start after a delay (lists load 500 ms
	 * after they show) is done too, and its answers come before the next step.
	 */
	static void settle() throws Exception {
		// One 15 s limit covers both passes together.
		long end = System.currentTimeMillis() + 15000;
		for (int pass = 0; pass < 2; pass++) {
			// The second pass first moves the clock 1 s forward, so work posted with a delay (such
			// as the 500 ms list load) runs too.
			if (pass == 1) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			int quiet = 0;
			// A pass ends only after three checks in a row, 10 ms apart, see no call running; any
			// call seen resets the count.
			while (quiet < 3) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = calling() ? 0 : quiet + 1;
				if (System.currentTimeMillis() > end) fail("server calls still running");
				Thread.sleep(10);
			}
		}
	}

	/** Runs the steps while the stand-in server holds its answers back (it answers under this lock), then settles. */
	static void whileServerWaits(Steps steps) throws Exception {
		// The server answers under this same lock, so the steps see requests still waiting.
		synchronized (Store.class) {
			steps.run();
		}
		settle();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Scrolls the list to its end, which asks for the next page, and taps the button while the server holds that page back. */
	static void tapWhilePaging(ListView list, View button) throws Exception {
		whileServerWaits(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			idle(100);
			button.performClick();
			idle(100);
		});
	}

	/** Runs the main looper's clock forward, with no wait for the server. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper's clock forward (the screens do some steps after a delay), then settles. */
	static void later(long ms) throws Exception {
		idle(ms);
		settle();
	}

	private static boolean calling() {
		// Scans the stack of every live thread for frames of the app's network or picture-loading
		// classes.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// a call's thread that is started but not yet in its run() has no frame of the app yet
			boolean starting = t.getKey().getName().startsWith("Thread-");
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith("com.melvovan.Contact2.Common.WebService")
						|| e.getClassName().startsWith("com.melvovan.Contact2.Common.UploadUtil")
						|| e.getClassName().startsWith("com.melvovan.Contact2.Common.LoadImgFromUrl")) return true;
				if (!e.getClassName().equals("java.lang.Thread")) starting = false;
			}
			if (starting) return true;
		}
		return false;
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the server. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** The splash: it opens the login screen after one second. */
	static LoginActivity openLogin() {
		WellComeActivity well = Robolectric.buildActivity(WellComeActivity.class).setup().get();
		// The splash starts the login screen after 1 s, so the clock is moved that far before the
		// intent is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(well).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Types the account and password and waits for the main screen that login starts. */
	static MainActivity login(final LoginActivity login, String user, String pswd) throws Exception {
		type(login, R.id.login_activity_user, user);
		type(login, R.id.login_activity_pswd, pswd);
		login.findViewById(R.id.login_activity_btnok).performClick();
		final Intent[] next = new Intent[1];
		// Waits for MainActivity in particular; any other activity started meanwhile is passed
		// over.
		waitUntil(() -> {
			next[0] = shadowOf(login).getNextStartedActivity();
			return next[0] != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName());
		});
		// visible() attaches the window, so views are laid out and can be measured and clicked.
		mainScreen = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible();
		MainActivity main = mainScreen.get();
		settle();
		return main;
	}

	static MainActivity login(String user) throws Exception {
		// Every test account is logged in with the password 1234.
		return login(openLogin(), user, "1234");
	}

	/** Today at 12:30, a time that a 12-hour clock would show as 00:30. */
	static java.util.Calendar noon() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 12);
		c.set(java.util.Calendar.MINUTE, 30);
		return c;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Every text shown on the screen, one per line, as a person would read it. */
	static String texts(View v) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
