/*
 * Ties every screen that extends it to the chat session and to a "returned from the home key"
 * check. Each instance registers a broadcast receiver for system-dialog-close events while it
 * exists; when the event's reason is the home key, the receiver raises the shared isHomeKey flag
 * on the application singleton. On the next resume of any subclass, that flag is cleared and a
 * signed POST asks the server to extend the chat time limit. Subclasses must call super.onCreate,
 * super.onResume and super.onDestroy for this cycle to work.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
	 * long as the activity.
	 */
	HomeKeyEventBroadCastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new HomeKeyEventBroadCastReceiver();
		// The system sends this action when system dialogs are dismissed, and the "reason" extra
		// tells which key caused it. That extra is what onReceive inspects.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate never reached the assignment, because unregistering a
		// receiver that was never registered throws.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The chat SDK is told about every resume, not only returns from the home key.
		EMChatManager.getInstance().activityResumed();
		if (MApplication.getInstance().isHomeKey) {
			// The flag is cleared before the request is sent. Only the first BaseActivity to
			// resume after a home-key press sends the update; later resumes see false.
			MApplication.getInstance().isHomeKey = false;
			Log.d("---------",
					"-------------BaseActivity easemob onResume from home  back");
			update_limit_time();
		}
	}

	/**
	 * 请求更新聊天过期时间
	 */
	private void update_limit_time() {
		// Sends the four parameters plus a "sign" value built from that same list. The response is
		// only logged and parsed, and a failed request is ignored, so the screen never changes
		// because of this call.
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("operate", "PUT"));
		datas.add(new BasicNameValuePair("request_content",
				"update_limit_time"));
		datas.add(new BasicNameValuePair("user_id", MApplication
				.getInstance().getTechnicianId()));
		datas.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(datas);
		params.addBodyParameter("sign",
				StringUtil.getSignString(datas, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.UsercodesServerUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.d("----------------update_limit_time", responseInfo.result);

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {

								jsonObject.getJSONObject("resultData");

							} else {
								if (code.equals("90002")) {
									// 需要登录
								} else {
									// 请求失败
								}
							}
						} catch (Exception e) {
						}

					}

				});

	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Only the home-key reason changes state. "recentapps" is only logged, and a missing
			// reason (null) is skipped so equals is never called on null.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						MApplication.getInstance().isHomeKey = true;
						Log.e("", "home key ");
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						Log.e("", "long home key ");
					}
				}
			}
		}
	}

}
