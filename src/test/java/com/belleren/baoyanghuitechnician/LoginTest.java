/*
 * Drives the login screen against the StubServer and checks what each outcome leaves behind: the
 * MApplication session fields, remembered credentials, the tabs of the main screen, the user-code
 * renewal after the home key, and the cleanup on logging out. typeAndLogin is the shared entry
 * point that other test classes call too, and next or waitStarted then collect the activity the
 * login screen starts. Tests that stop the server start a new one in a finally block, so every
 * later test still finds one running.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.ui.ChatListActivity;
import com.belleren.baoyanghuitechnician.ui.FeedbackActivity;
import com.belleren.baoyanghuitechnician.ui.HomeActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.MerchartBasicInfoActivity;
import com.belleren.baoyanghuitechnician.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in against the replacement backend and reach the main screen. */
public class LoginTest extends AppTestBase {

	/**
	 * Builds a resumed login screen, fills both fields and the remember box, and clicks login. The
	 * login finishes asynchronously, so callers wait on the returned activity for whatever it
	 * starts next.
	 */
	static LoginActivity typeAndLogin(String name, String password, boolean remember) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.customid_edit)).setText(name);
		((EditText) a.findViewById(R.id.password_edit)).setText(password);
		((CheckBox) a.findViewById(R.id.remeber_check)).setChecked(remember);
		a.findViewById(R.id.login_btn).performClick();
		return a;
	}

	static Intent waitStarted(Activity a) {
		// A one-element array lets the polling lambda store the intent, because a lambda can only
		// capture effectively final locals. getNextStartedActivity removes the intent it returns,
		// so the value from the first non-null poll must be kept.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void loginByNameReachesMainScreen() {
		Intent main = login();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MApplication app = MApplication.getInstance();
		assertEquals(TECHNICIAN_ID, app.getTechnicianId());
		assertEquals(TECHNICIAN_ID, server.userOf(app.getUserCode()));
		assertEquals("t1", app.getChatUserID());
		assertEquals("true", app.getIsLoginChatServie());
		// The contact list is filled only after the chat login finishes, so it is polled rather
		// than read once.
		waitFor(() -> app.getContactList() != null && app.getContactList().get("item_new_friends") != null);

		// The intent the login started builds the main screen. Its local activity manager hosts
		// one tab at a time: the home tab at first, then the chat list once the messages tab is
		// clicked.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		m.findViewById(R.id.msg_tab).performClick();
		assertTrue(m.getLocalActivityManager().getCurrentActivity() instanceof ChatListActivity);
		assertTrue(m.findViewById(R.id.msg_tab).isSelected());
	}

	@Test
	public void loginByMobile() {
		LoginActivity a = typeAndLogin(MOBILE, PASSWORD, false);
		next(a, MainActivity.class);
		assertEquals(MOBILE, MApplication.getInstance().getMobile());
		// not remembered: no password kept on the device
		assertFalse(a.getSharedPreferences(Constant.loginConfig, 0).contains("password"));
	}

	@Test
	public void wrongPasswordAndNoServer() throws Exception {
		typeAndLogin(USER, "wrong1", false);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// From here every request fails to connect, which is the case the second login is expected
		// to report.
		server.stop();
		try {
			typeAndLogin(USER, PASSWORD, false);
			waitFor(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// This runs in finally so that a failed wait still leaves a running server for the
			// tests after this one.
			server = StubServer.start();
		}
	}

	@Test
	public void rememberMeFillsNextStart() {
		next(typeAndLogin(USER, PASSWORD, true), MainActivity.class);
		// A fresh login screen reads what the remembered login stored and fills both fields during
		// setup.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(USER, ((EditText) next.findViewById(R.id.customid_edit)).getText().toString());
		assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.password_edit)).getText().toString());
	}

	@Test
	public void homeKeyAndReturnExtendsUsercode() {
		login();
		String[] sent = new String[1];
		// Records the usercode parameter of the next update_limit_time request, so it can be
		// compared with the session's current code.
		server.on("usercodes", "update_limit_time", r -> {
			sent[0] = r.p("usercode");
			return StubServer.ok();
		});
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
		// The home-key broadcast has to arrive before the screen stops, so that the application
		// treats the stop as leaving by the home key and sets isHomeKey.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		c.pause().stop();
		waitFor(() -> MApplication.getInstance().isHomeKey);
		// Coming back to the screen is what sends the renewal request recorded above.
		c.restart().start().resume();
		waitFor(() -> sent[0] != null);
		assertEquals(MApplication.getInstance().getUserCode(), sent[0]);
	}

	@Test
	public void exitOnStoreProfileLogsOut() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, login()).setup();
		HomeActivity h = (HomeActivity) main.get().getLocalActivityManager().getCurrentActivity();
		// Waiting for the store picture first is what makes the later check, that the second
		// account sees no picture, meaningful.
		waitFor(() -> MApplication.getInstance().getAvatarBitmap() != null); // the store's picture
		h.findViewById(R.id.contact_info).performClick();
		// The main screen is stopped as it would be while under the store profile screen. It is
		// resumed after the exit so that it can react to the logout.
		main.pause().stop();
		MerchartBasicInfoActivity hub = Robolectric.buildActivity(MerchartBasicInfoActivity.class,
				next(h, MerchartBasicInfoActivity.class)).setup().get();
		hub.findViewById(R.id.img_exit).performClick();
		assertTrue(hub.isFinishing());
		main.restart().start().resume();
		// Once resumed after the exit, the main screen starts the login screen and finishes
		// itself.
		next(main.get(), LoginActivity.class);
		assertTrue(main.get().isFinishing());
		MApplication app = MApplication.getInstance();
		assertFalse(app.isExit);
		assertNull(app.getUserCode());
		assertNull(app.getTechnicianId());
		assertNull(app.getChatPassword());
		assertNull(app.getChatUserID());
		assertNull(app.getIsLoginChatServie());

		// the next account, whose store has no picture, is shown none of the first one's
		Robolectric.buildActivity(MainActivity.class, next(typeAndLogin("lina", "lina2016", false), MainActivity.class)).setup();
		// The second account maps to user 2 on the server. Its store info arrives without a
		// picture, so a null avatar shows that the first account's bitmap was cleared.
		assertEquals("2", server.userOf(app.getUserCode()));
		assertEquals("true", app.getIsLoginChatServie());
		waitFor(() -> app.getSimpleMerchantInfo() != null);
		assertNull(app.getAvatarBitmap());
	}
}
