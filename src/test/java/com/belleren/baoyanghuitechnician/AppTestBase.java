/*
 * Each test class gets one server, started before its first test, stopped after its last, and
 * shared through the static field. Before every test the sandbox flag is set off. The helpers let
 * tests poll for a condition, take the intent of a started screen, and log in through the real
 * login screen.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Base of the app's tests: a fresh replacement backend (stubs/server) per test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The seeded technician account (seed.json "account"). */
	protected static final String USER = "zhangwei", MOBILE = "13800138001", PASSWORD = "abc123", TECHNICIAN_ID = "1";

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The tab host (ui.MainActivity) embeds its tabs through LocalActivityManager; Robolectric's ActivityThread
	 * can't launch an embedded activity while the framework's SDK-sandbox context flag is on, so it is off here.
	 */
	@Before
	public void sdkSandboxFlagOff() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Idles the main looper until cond holds; fails after about 10 s (counted in sleeps: the clock is Robolectric's). */
	protected static void waitFor(BooleanSupplier cond) {
		for (int i = 0;; i++) {
			// idle runs what is due on the main looper without moving the clock, so replies posted
			// from other threads are handled before cond is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			// Checked after cond, so the loop makes 500 sleeps of 20 ms, 10 s of real time, before
			// failing.
			if (i == 500)
				fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits for the screen to start c and returns that intent. Robolectric keeps one list of started intents for
	 * the whole app and hands the latest first, so intents of other screens are passed over.
	 */
	protected static Intent next(Activity a, Class<?> c) {
		Intent[] started = new Intent[1];
		// Each call pops one intent, so intents that don't match are dropped until the wanted
		// class shows up; the array carries the match out of the lambda.
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null && started[0].getComponent() != null
				&& c.getName().equals(started[0].getComponent().getClassName()));
		return started[0];
	}

	/** Logs in through LoginActivity with the seeded account; returns the intent it starts (MainActivity). */
	protected static Intent login() {
		// A new login screen each call, so repeated logins don't depend on an earlier screen's
		// state.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.customid_edit)).setText(USER);
		((EditText) a.findViewById(R.id.password_edit)).setText(PASSWORD);
		a.findViewById(R.id.login_btn).performClick();
		return next(a, MainActivity.class);
	}
}
