/*
 * Drives the settings tab hosted inside MainActivity, the standalone feedback screen, the about
 * screen and the version check against the server's account area. settingsTab builds the main
 * screen from the login intent and returns the child activity the tab host made current, so each
 * test works on a real embedded tab. Tests edit server records in place to choose the version the
 * check finds, and read the stored feedback back to prove a send reached the server.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.ui.AboutActivity;
import com.belleren.baoyanghuitechnician.ui.ChatDetailActivity;
import com.belleren.baoyanghuitechnician.ui.FeedbackActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab, feedback, about and the version check. */
public class SettingsTest extends AppTestBase {

	static SettingActivity settingsTab() {
		// MainActivity is built from the intent login returns; clicking the tab makes its local
		// activity manager switch to the settings child.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, login()).setup().get();
		m.findViewById(R.id.setting_tab).performClick();
		// The cast fails if the tab click did not make a SettingActivity current.
		return (SettingActivity) m.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * A local text reader, since this class extends AppTestBase and not Screens.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static JSONObject latestVersion() throws Exception {
		// The first appVersions entry is a live object; edits to it change what the next version
		// request answers, with no restart.
		return server.area("account").getJSONArray("appVersions").getJSONObject(0);
	}

	@Test
	public void versionAboutAndCustomerService() {
		SettingActivity s = settingsTab();
		assertEquals("V 1.0", text(s, R.id.tv_version));
		s.findViewById(R.id.rl_about).performClick();
		Intent about = shadowOf(s).getNextStartedActivity();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		a.findViewById(R.id.about_back_ll).performClick();
		assertTrue(a.isFinishing());

		s.findViewById(R.id.rl_contact).performClick();
		// The customer-service row opens a chat with account 1 and names its origin in fromFlag.
		Intent chat = next(s, ChatDetailActivity.class);
		assertEquals("1", chat.getStringExtra("serviceAccount"));
		assertEquals("ActivitySet", chat.getStringExtra("fromFlag"));
	}

	@Test
	public void feedbackInTabAndScreen() throws Exception {
		SettingActivity s = settingsTab();
		s.findViewById(R.id.rl_feedback).performClick();
		s.findViewById(R.id.tv_feedback_send).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		EditText e = s.findViewById(R.id.et_feedback);
		e.append("ab中");
		assertEquals("198", text(s, R.id.tv_feedbacak));
		char[] many = new char[500];
		Arrays.fill(many, 'x');
		e.append(new String(many));
		assertEquals("0", text(s, R.id.tv_feedbacak));
		assertEquals(399, e.length());
		s.findViewById(R.id.tv_feedback_send).performClick();
		waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The settings rows are still in the view tree after the send.
		assertNotNull(s.findViewById(R.id.rl_version));
		JSONArray stored = server.area("account").getJSONArray("feedbacks");
		// The server stored the capped 399-character text, not all 503 characters appended.
		assertEquals(e.getText().toString(), stored.getJSONObject(0).getString("feedback"));
		s.findViewById(R.id.rl_feedback).performClick();
		s.findViewById(R.id.feedback_back_ll).performClick();
		assertNotNull(s.findViewById(R.id.rl_version));

		// On the standalone screen a send keeps it open; only its back control finishes it.
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) f.findViewById(R.id.et_feedback)).append("很好用");
		f.findViewById(R.id.tv_feedback_send).performClick();
		// stored is the same live array read earlier, so its length grows to 2 when the second
		// feedback arrives.
		waitFor(() -> stored.length() == 2);
		waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());
		f.findViewById(R.id.feedback_back_ll).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void versionCheck() throws Exception {
		SettingActivity s = settingsTab();
		// A server version equal to the app's own must give the up-to-date toast.
		latestVersion().put("versionName", "1.0");
		s.findViewById(R.id.rl_version).performClick();
		waitFor(() -> "目前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		latestVersion().put("versionName", "1.1").put("forceFlg", 1);
		s.findViewById(R.id.rl_version).performClick();
		// the home tab's loading dialogs may come and go meanwhile: wait for the version dialog itself
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.soft_update_info) != null);
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本 1.1，立即更新吗？", ((TextView) forced.findViewById(R.id.soft_update_info)).getText().toString());
		assertEquals("退出", ((TextView) forced.findViewById(R.id.soft_update_later)).getText().toString());
		// Back on a forced dialog must leave it showing.
		forced.onBackPressed();
		assertTrue(forced.isShowing());
		forced.findViewById(R.id.ll_button_ok).performClick();
		Intent install = LoginTest.waitStarted(s);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "technician-1.1.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The byte comparison proves the saved file matches the server's file in full.
		assertTrue(Arrays.equals(server.file("technician-1.1.apk"), Files.readAllBytes(apk.toPath())));
	}
}
