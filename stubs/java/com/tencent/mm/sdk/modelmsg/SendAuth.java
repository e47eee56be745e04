// Stand-in for the WeChat SDK's sign-in (SendAuth) messages, written for this project.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * Lacks the state, lang and country fields of the SDK's SendAuth.Resp.
	 */
	public static class Resp extends BaseResp {
		/** The authorisation code that the app sends on to its server. */
		public String code;
	}
}
