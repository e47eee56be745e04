// Stand-in for the WeChat SDK's response base class, written for this project. The error codes
// are compile-time constants, as the app switches on them.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * Lists fewer codes than the SDK's ErrCode, and BaseResp here has no errStr.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
