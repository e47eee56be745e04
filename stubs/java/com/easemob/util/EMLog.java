// Stand-in for the chat cloud SDK's logger (com.easemob.util.EMLog), written for this project: hands on to android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
