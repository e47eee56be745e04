/*
 * Recovers the password from the find-password screen twice: once by mobile with an SMS code, once
 * by user name with a code sent by email. Each time it compares the new password the server sent
 * with the one the server stored for the technician. open reaches the screen through the link on
 * the login screen. clickSays clicks and then polls the latest toast, since some answers arrive
 * only after a server round trip.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.ui.FindPasswordActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

/** Recover the password by phone and by user name. */
public class PasswordTest extends AppTestBase {
	/**
	 * The address the user-name recovery sends its code and new password to; lastSent reads the
	 * mail to it back from the server.
	 */
	static final String EMAIL = "zhangwei@mail.example";

	static FindPasswordActivity open() {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.find_psw_txt).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		return Robolectric.buildActivity(FindPasswordActivity.class, i).setup().get();
	}

	static void type(FindPasswordActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void clickSays(FindPasswordActivity a, int id, String toast) {
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The new password the server sent to that address after a recovery. */
	static String newPassword(String to) {
		String m = server.lastSent(to);
		assertTrue(m, m.startsWith("您的新密码"));
		// Keeps only the digits: the expected prefix followed by 123456 gives "123456". assertTrue
		// uses the whole message as its failure text.
		return m.replaceAll("\\D", "");
	}

	@Test
	public void byPhoneWithSmsCodeFilledIn() throws Exception {
		FindPasswordActivity a = open();
		clickSays(a, R.id.message_verify_btn, "手机号码未填写");
		type(a, R.id.phone_edit, "138001");
		// A six-digit number is refused on submit.
		clickSays(a, R.id.submit_btn_phone, "不正确的手机号码");
		type(a, R.id.phone_edit, MOBILE);
		clickSays(a, R.id.message_verify_btn, "已发送");
		// the SMS arrives: SmsContent reads the newest inbox message into the code field
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(Arrays.asList("body"));
		sms.setResults(new Object[][] { { server.lastSent(MOBILE) } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), sms);
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		// Waiting for six characters confirms the code was taken from the body before the form is
		// submitted.
		waitFor(() -> ((EditText) a.findViewById(R.id.message_verify_edit)).length() == 6);
		clickSays(a, R.id.submit_btn_phone, "找回成功");
		assertEquals(newPassword(MOBILE), AccountApi.technician(server, TECHNICIAN_ID).getString("password"));
	}

	@Test
	public void byUserNameWithEmailCode() throws Exception {
		FindPasswordActivity a = open();
		a.findViewById(R.id.email_find_tab_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.email_find_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.phone_find_layout).getVisibility());
		clickSays(a, R.id.submit_btn_email, "用户名未填写");
		type(a, R.id.user_name_edit, USER);
		clickSays(a, R.id.email_message_verify_btn, "已发送");
		String code = server.lastSent(EMAIL).replaceAll("\\D", "");
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(a, R.id.email_message_verify_edit, code.equals("000000") ? "111111" : "000000");
		clickSays(a, R.id.submit_btn_email, "验证码不正确");
		type(a, R.id.email_message_verify_edit, code);
		clickSays(a, R.id.submit_btn_email, "找回成功");
		assertEquals(newPassword(EMAIL), AccountApi.technician(server, TECHNICIAN_ID).getString("password"));
		// leaving the screen releases its SMS observer
		Uri sms = Uri.parse("content://sms/");
		// Counts observers while this screen is still alive, then sets up and destroys a second
		// screen. The count returning to the same value shows that destroy removes the observer
		// that setup added.
		int observers = shadowOf(a.getContentResolver()).getContentObservers(sms).size();
		Robolectric.buildActivity(FindPasswordActivity.class).setup().destroy();
		assertEquals(observers, shadowOf(a.getContentResolver()).getContentObservers(sms).size());
	}
}
