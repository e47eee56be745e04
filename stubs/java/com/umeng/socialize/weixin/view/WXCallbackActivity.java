// Stand-in for the social-share library's WeChat callback activity, written for this project:
// a plain Activity (the app's WXEntryActivity handles the WeChat intent itself).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Doesn't implement IWXAPIEventHandler, unlike the library's activity.
 */
public class WXCallbackActivity extends Activity {
}
