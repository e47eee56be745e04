// Stand-in for the WeChat SDK's API factory, written for this project. There is no WeChat app here:
// registerApp succeeds, sendReq returns false (nothing can receive the request).
//
// handleIntent reads a sign-in response from the intent's extras, the way the WeChat app delivers
// one to the app's WXEntryActivity, and hands it to onResp as a SendAuth.Resp:
//   "_wxapi_baseresp_errcode"    int, BaseResp.errCode (0 = ERR_OK, -2 = ERR_USER_CANCEL, -4 = ERR_AUTH_DENIED)
//   "_wxapi_sendauth_resp_token" String, SendAuth.Resp.code (the authorisation code)
// An intent without "_wxapi_baseresp_errcode" carries no response: handleIntent returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Ignores context, appId and checkSignature, unlike the SDK. Each call here gives a new Api
	 * that holds no state.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	private static class Api implements IWXAPI {
		public boolean registerApp(String appId) {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			return false;
		}

		/**
		 * Every response becomes a SendAuth.Resp, unlike the SDK, which builds the class that
		 * matches the response type.
		 */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
			resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
			handler.onResp(resp);
			return true;
		}
	}
}
