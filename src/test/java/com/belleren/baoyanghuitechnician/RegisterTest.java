/*
 * Registers a new account from the link on the login screen and then logs in with it. It also
 * walks through the register screen's refusals in the order its checks run. Input checks answer
 * synchronously, so submitSays asserts the toast at once, while answers that need the server are
 * polled with waitFor. Codes are read back as the digits of the last text the server sent to that
 * number.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belleren.baoyanghuitechnician.ui.ImproveInformationActivity;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.ProtocolActivity;
import com.belleren.baoyanghuitechnician.ui.RegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register with mobile, SMS code and password. */
public class RegisterTest extends AppTestBase {
	/**
	 * A mobile not yet registered on the server, and a password that passes the length check on
	 * submit.
	 */
	static final String NEW_MOBILE = "13900000001", NEW_PASSWORD = "new123";

	static RegistActivity openRegister() {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		l.findViewById(R.id.fastRegistTxt).performClick();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(RegistActivity.class, i).setup().get();
	}

	static void type(RegistActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void submitSays(RegistActivity a, String toast) {
		a.findViewById(R.id.submit_btn).performClick();
		// The toast is read right after the click, so only checks that need no server reply can be
		// tested this way.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerThenLogin() {
		RegistActivity a = openRegister();
		assertEquals("注册", ((TextView) a.findViewById(R.id.title1_txt)).getText().toString());
		type(a, R.id.phone_edit, NEW_MOBILE);
		TextView codeButton = a.findViewById(R.id.tv_verification);
		codeButton.performClick();
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Once the code is sent, the button stops being clickable and shows a countdown of at most
		// 120.
		waitFor(() -> !codeButton.isClickable());
		assertTrue(Integer.parseInt(codeButton.getText().toString()) <= 120);
		String code = server.lastSent(NEW_MOBILE).replaceAll("\\D", "");

		// The agreement link opens the protocol screen, whose text is checked before registering.
		a.findViewById(R.id.txt).performClick();
		Intent protocol = shadowOf(a).getNextStartedActivity();
		ProtocolActivity p = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
		assertTrue(((TextView) p.findViewById(R.id.protocol_content)).getText().toString().contains("注册协议"));

		type(a, R.id.et_verification, code);
		type(a, R.id.code_edit, NEW_PASSWORD);
		type(a, R.id.re_code_edit, NEW_PASSWORD);
		((CheckBox) a.findViewById(R.id.read_check)).setChecked(true);
		a.findViewById(R.id.submit_btn).performClick();
		// A successful registration leads to the profile screen rather than the main one.
		next(a, ImproveInformationActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The new account must then log in through the ordinary login screen.
		LoginActivity l = LoginTest.typeAndLogin(NEW_MOBILE, NEW_PASSWORD, false);
		next(l, MainActivity.class);
	}

	@Test
	public void refusedInputs() {
		RegistActivity a = openRegister();
		a.findViewById(R.id.tv_verification).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.phone_edit, "1390000");
		a.findViewById(R.id.tv_verification).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(a, R.id.phone_edit, "");
		// On submit the checks run in this order: phone present, password present, password
		// length, confirmation present, passwords matching, phone format, code present, agreement
		// accepted.
		submitSays(a, "手机号未填写");
		type(a, R.id.phone_edit, "1390000");
		submitSays(a, "密码未填写");
		type(a, R.id.code_edit, "12345");
		// Five characters fall below the six-character minimum that the toast states.
		submitSays(a, "密码6-16位数字和字母组成");
		type(a, R.id.code_edit, NEW_PASSWORD);
		submitSays(a, "确认密码未填写");
		type(a, R.id.re_code_edit, "other1");
		submitSays(a, "密码前后不一致");
		type(a, R.id.re_code_edit, NEW_PASSWORD);
		// The seven-digit number is refused only now, after all the password checks have passed.
		submitSays(a, "不正确的手机号码,请输入11位手机号");
		type(a, R.id.phone_edit, NEW_MOBILE);
		submitSays(a, "验证码未填写");
		a.findViewById(R.id.tv_verification).performClick();
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_verification, server.lastSent(NEW_MOBILE).replaceAll("\\D", ""));
		submitSays(a, "请阅读并同意注册协议");
		// the server checks the code: a wrong one registers nothing
		((CheckBox) a.findViewById(R.id.read_check)).setChecked(true);
		// With the agreement accepted, the wrong code reaches the server and is refused there.
		type(a, R.id.et_verification, "000000");
		a.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// an already registered mobile gets no code
		RegistActivity b = openRegister();
		// MOBILE belongs to the account the other tests log in with, so no code is sent to it.
		type(b, R.id.phone_edit, MOBILE);
		b.findViewById(R.id.tv_verification).performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
