/*
 * Each round advances Robolectric's clock, prints the visible texts of the current screen, acts if
 * that screen is the guide or the login form, and then builds the next screen from the intent the
 * current one started. The walk ends when a screen starts nothing, or after eight screens.
 */
package com.belleren.baoyanghuitechnician;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.belleren.baoyanghuitechnician.ui.WellcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start, not a test of the suite (surefire leaves it out): runs the app's launcher activity
 * under Robolectric against the replacement servers already running (mvn compile exec:exec@server), goes
 * through the guide to the login screen and, given -Dstart.user and -Dstart.password, logs in. It prints each
 * screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		// Turns the SDK-sandbox context flag off, as the tab host's embedded activities need.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		String user = System.getProperty("start.user"), password = System.getProperty("start.password");
		Activity a = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		for (int step = 0; a != null && step < 8; step++) {
			// Two seconds of Robolectric time let the screen's delayed posts run before its texts
			// are read.
			idle(2000);
			show(a);
			Gallery guide = a.findViewById(R.id.gallery);
			if (guide != null && guide.getAdapter() != null) {
				// Jumps the guide to its last page and gives it half a second before start is
				// tapped.
				guide.setSelection(guide.getAdapter().getCount() - 1);
				idle(500);
				a.findViewById(R.id.start_btn).performClick();
			} else if (a.findViewById(R.id.login_btn) != null && user != null && password != null) {
				((EditText) a.findViewById(R.id.customid_edit)).setText(user);
				((EditText) a.findViewById(R.id.password_edit)).setText(password);
				a.findViewById(R.id.login_btn).performClick();
				// Cleared so the login is tried only once during the walk.
				user = null;
				// Up to 100 rounds of 100 ms of clock time plus a 50 ms real sleep (about 5 s real
				// in all) let the server's reply arrive on other threads and start the next
				// screen.
				for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) {
					idle(100);
					sleep();
				}
			}
			// Pops the started intent; when there is none, the walk ends.
			Intent next = shadowOf(a).getNextStartedActivity();
			a = next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent i) {
		try {
			// Needs an explicit intent, because the class is taken from the intent's component
			// name.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void show(Activity a) {
		StringBuilder texts = new StringBuilder();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("== " + a.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		// A view that isn't VISIBLE hides its whole subtree, so it is skipped along with its
		// children; the rest is walked depth-first.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
