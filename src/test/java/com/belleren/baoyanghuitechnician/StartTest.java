/*
 * Checks the first-run path from the guide pages through the flash screen to login, and that a
 * later start skips the guide. The main looper's clock is paused under Robolectric, so idle
 * advances it by hand to fire delayed steps such as the flash screen's timed start of login. The
 * first-start flag lives in shared preferences, and building FlashActivity sets it to false, which
 * secondStartSkipsGuide relies on.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.ui.FlashActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.WellcomeActivity;
import com.belleren.baoyanghuitechnician.ui.widget.MyGallery;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start up to the login screen. */
public class StartTest extends AppTestBase {

	static void idle(long ms) {
		// idleFor runs every message due within ms on the paused clock, delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Moves the guide one page forward (a fling's scroll animation never ends on the paused clock). */
	static void swipe(MyGallery g) {
		// Selecting the next position directly replaces a fling; the 100 ms let the selection
		// callbacks posted to the looper run.
		g.setSelection(g.getSelectedItemPosition() + 1);
		idle(100);
	}

	@Test
	public void firstStartGoesThroughGuideToLogin() {
		WellcomeActivity w = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		MyGallery g = w.findViewById(R.id.gallery);
		View start = w.findViewById(R.id.start_btn);
		// Three guide pages: the start button becomes visible only on the last one, index 2.
		assertEquals(3, g.getAdapter().getCount());
		swipe(g);
		assertEquals(1, g.getSelectedItemPosition());
		assertEquals(View.INVISIBLE, start.getVisibility());
		swipe(g);
		assertEquals(2, g.getSelectedItemPosition());
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Intent flash = shadowOf(w).getNextStartedActivity();
		assertEquals(FlashActivity.class.getName(), flash.getComponent().getClassName());

		FlashActivity f = Robolectric.buildActivity(FlashActivity.class, flash).setup().get();
		// Creating FlashActivity alone sets the flag to false; the default true makes a missing
		// key fail this check.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Constant.loginConfig, 0)
				.getBoolean("isFisrtStart", true));
		// 2000 ms of clock lets the flash screen's delayed start of LoginActivity fire.
		idle(2000);
		Intent login = shadowOf(f).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals("宝养汇技师版", ((TextView) l.findViewById(R.id.title1_txt)).getText().toString());
		assertEquals(View.GONE, l.findViewById(R.id.back_ll).getVisibility());
		// Empty fields are refused in order: the user name first, then the password once a name is
		// typed.
		l.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) l.findViewById(R.id.customid_edit)).setText(USER);
		l.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// the WeChat stand-in has no WeChat app to take the request: nothing opens
		l.findViewById(R.id.weixin_btn).performClick();
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void secondStartSkipsGuide() {
		// Running FlashActivity once records that the app has started, so the welcome screen
		// finishes at once and forwards to the flash screen.
		Robolectric.buildActivity(FlashActivity.class).setup();
		WellcomeActivity w = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
		assertTrue(w.isFinishing());
		assertEquals(FlashActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
