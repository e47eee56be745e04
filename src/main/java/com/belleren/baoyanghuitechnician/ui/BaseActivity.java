/*
 * Base activity that detects a Home key press and, the next time any subclass resumes, asks the
 * server to update the user's login limit time. In onCreate it registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS that sets the application-wide isHomeKey flag when the reason is
 * "homekey". onResume clears that flag and sends the update, and onDestroy unregisters the
 * receiver.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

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
	HomeKeyEventBroadCastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new HomeKeyEventBroadCastReceiver();
		// Registered separately for each activity instance, so each subclass instance gets its own
		// receiver.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag lives in MApplication and is cleared here, so only the first activity resumed
		// after a Home press sends the update.
		if(MApplication.getInstance().isHomeKey){
			MApplication.getInstance().isHomeKey=false;
			Log.d("---------", "-------------BaseActivity onResume from home  back");
			update_limit_time();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 更新用户登录限制时间
	 */
	private void update_limit_time() {
		// Fire-and-forget POST: the reply is logged, and neither failure nor any result code
		// changes state.
		List<NameValuePair> valuePairs = new ArrayList<>();
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content", "update_limit_time"));
		valuePairs.add(new BasicNameValuePair("user_id", MApplication.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));

		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign covers the four pairs above and is added only after them.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.UsercodesServerUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String message) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------update_limit_time", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject.getJSONObject("resultData");
								
							} else if (code.equals("90002")) {
								
							} else {
								
							}
						} catch (Exception e) {

						}

					}
				});
	}
	/**
	 * Only the "homekey" reason sets the flag; "recentapps" is just logged, and a missing reason
	 * is ignored.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";// home key
		static final String SYSTEM_RECENT_APPS = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {// press home key
						MApplication.getInstance().isHomeKey = true;
						Log.e("", "home key ");
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {// long home key
						Log.e("", "long home key ");
					}
				}
			}
		}
	}

}
