/*
 * Drives the WeChat login screens under Robolectric: deliver starts WXEntryActivity with the error
 * code and auth code WeChat would send back, and each later screen is built from the intent the
 * previous one started. Refused codes must show a toast and close the entry screen. An accepted
 * code leads through the chooser and the bind form to the main screen, and after login state is
 * cleared the same code must log straight in.
 */
package com.belleren.baoyanghuitechnician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belleren.baoyanghuitechnician.ui.BindMerchantActivity;
import com.belleren.baoyanghuitechnician.ui.MainActivity;
import com.belleren.baoyanghuitechnician.ui.WeixinLoginChooseActivity;
import com.belleren.baoyanghuitechnician.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** WeChat login, binding an existing account, then logging in with WeChat. */
public class WeixinTest extends AppTestBase {

	/** WXEntryActivity as the WeChat app starts it with its response. */
	static WXEntryActivity deliver(int errCode, String code) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode).putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
		// setup() takes the activity through create, start and resume, so the response is already
		// handled when get() returns.
		return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
	}

	static void refused(int errCode, int message) {
		WXEntryActivity w = deliver(errCode, null);
		assertEquals(w.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(w.isFinishing());
	}

	@Test
	public void cancelDeniedAndOtherErrors() {
		refused(BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel);
		refused(BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny);
		// -1 stands for any code that has no message of its own, so it must fall back to the
		// unknown-error text.
		refused(-1, R.string.errcode_unknown);
	}

	@Test
	public void bindExistingAccountThenWeixinLogin() {
		Intent choose = next(deliver(BaseResp.ErrCode.ERR_OK, "wx-union-1"), WeixinLoginChooseActivity.class);
		WeixinLoginChooseActivity c = Robolectric.buildActivity(WeixinLoginChooseActivity.class, choose).setup().get();
		c.findViewById(R.id.tv_bind).performClick();
		// The chooser starts the bind form for a result and passes the WeChat code on as unionid.
		IntentForResult bind = shadowOf(c).getNextStartedActivityForResult();
		assertEquals("wx-union-1", bind.intent.getStringExtra("unionid"));

		BindMerchantActivity b = Robolectric.buildActivity(BindMerchantActivity.class, bind.intent).setup().get();
		// Empty fields are checked in order, account first, so each click shows exactly one
		// prompt.
		b.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		((EditText) b.findViewById(R.id.user_edit)).setText(USER);
		b.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) b.findViewById(R.id.password_edit)).setText("wrong1");
		// The answer to a wrong password arrives later, so the test waits for the error toast
		// instead of asserting at once.
		b.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) b.findViewById(R.id.password_edit)).setText(PASSWORD);
		b.findViewById(R.id.bt_submit).performClick();
		waitFor(b::isFinishing);
		assertEquals("绑定账号成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		// Robolectric does not pass a result between activities built separately, so the form's
		// RESULT_OK is handed to the chooser by hand.
		shadowOf(c).receiveResult(bind.intent, Activity.RESULT_OK, null);
		next(c, MainActivity.class);

		// the bound WeChat user now logs in directly and reaches the main screen
		MApplication app = MApplication.getInstance();
		// Clears the login state so the values checked below can only come from the second WeChat
		// login; "none" differs from the expected "t1".
		app.setUserCode(null);
		app.setTechnicianId(null);
		app.setChatUserID("none");
		WXEntryActivity w = deliver(BaseResp.ErrCode.ERR_OK, "wx-union-1");
		next(w, MainActivity.class);
		assertEquals(TECHNICIAN_ID, app.getTechnicianId());
		assertEquals(TECHNICIAN_ID, server.userOf(app.getUserCode()));
		assertEquals("t1", app.getChatUserID());
	}
}
