/*
 * Runs a password-recovery screen with two tabs: one by mobile number and one by user name, each
 * with its own verification-code field and its own "get code" button. Both submit paths lead to
 * submit, which posts a signed get_password request to Constant.CommonsUrl. The code buttons call
 * getVerifyCode and start a one-second countdown run by a Timer on a background thread. Timer
 * tasks never touch views: they post message codes 0–3 to handler, which updates or resets the
 * buttons on the main thread. An SMS content observer is registered in onCreate, unregistered in
 * onDestroy, and pointed at the visible tab's code field.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.SmsContent;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_find_password)
public class FindPasswordActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(R.id.phone_find_tab_btn)
	private Button phoneFindTab;
	@ViewInject(R.id.email_find_tab_btn)
	private Button emailFindTab;
	@ViewInject(R.id.phone_find_layout)
	private LinearLayout phoneFindLayout;
	@ViewInject(R.id.email_find_layout)
	private LinearLayout emailFindLayout;

	@ViewInject(R.id.message_verify_btn)
	private Button phoneVerifyBtn;
	@ViewInject(R.id.email_message_verify_btn)
	private Button emailVerifyBtn;

	@ViewInject(R.id.phone_edit)
	private EditText phoneEdit;// 手机号码
	@ViewInject(R.id.message_verify_edit)
	private EditText messageVerifyEdit;// 验证码
	@ViewInject(R.id.user_name_edit)
	private EditText userNameEdit;// 用户名
	@ViewInject(R.id.email_message_verify_edit)
	private EditText emailMessageVerifyEdit;// 邮箱验证码
	/**
	 * Each tab has its own Timer, task and counter, so the phone and email countdowns can run at
	 * the same time without affecting each other.
	 */
	Timer timer, emailTimer;
	TimerTask timerTask, emailTimerTask;
	/**
	 * Seconds shown on the phone code button; handler case 0 shows and decrements it, and case 1
	 * puts it back to 120.
	 */
	private int countdown = 120;
	private int emailCountdown = 120;
	String phone;

	private SmsContent smsObserver;// 短信读取

	@OnClick(R.id.back_btn)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.submit_btn_phone)
	public void submit_phone(View view) {
		doSubmitOfPhone();
	}

	@OnClick(R.id.submit_btn_email)
	public void submit_email(View view) {
		doSubmitOfEmail();
	}

	/**
	 * 手机号码找回密码提交
	 */
	private void doSubmitOfPhone() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showMsg("手机号码未填写");
		} else if (phone.length() != 11) {
			showMsg("不正确的手机号码");
		} else {
			String msgVerify = messageVerifyEdit.getText().toString();
			submit(phone, msgVerify, "");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 * 邮箱找回密码提交
	 */
	private void doSubmitOfEmail() {
		// The email path sends an empty mobile, so submit posts only user_id and the captcha, if
		// one is given.
		String userid = userNameEdit.getText().toString();
		if (TextUtils.isEmpty(userid)) {
			showMsg("用户名未填写");
		} else {
			String msgVerify = emailMessageVerifyEdit.getText().toString();
			submit("", msgVerify, userid);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected fields must be filled before initView and registerContentObservers read
		// them.
		ViewUtils.inject(this);
		initView();
		registerContentObservers();
	}

	private void registerContentObservers() {
		// The observer gets its own main-thread Handler and starts out bound to the phone tab's
		// code field; onClick rebinds it when the tab changes.
		smsObserver = new SmsContent(this, new Handler(), messageVerifyEdit);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	private void initView() {
		TextView title1 = (TextView) findViewById(R.id.title1_txt);
		title1.setText("找回密码");
		emailFindTab.setOnClickListener(this);
		phoneFindTab.setOnClickListener(this);

		phoneVerifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					showMsg("手机号码未填写");
				} else if (phone.length() != 11) {
					showMsg("不正确的手机号码");
				} else {
					getVerifyCode(phone, "");
					// The countdown starts at once, without waiting for the server. The request
					// callbacks send code 1 to reset the button if the request fails.
					doPhoneCountdown();
				}
			}
		});
		emailVerifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameEdit.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					showMsg("用户名未填写");
				} else {
					getVerifyCode("", userName);
					doEmailCountdown();
				}
			}
		});

	}

	/**
	 * Empty arguments are left out of the body, so each path sends only its own identifier. The
	 * "sign" value is computed from the list before it is added, so it is not part of its own
	 * input.
	 */
	private void submit(String mobile, String captcha, String user_id) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_password"));
		if (!TextUtils.isEmpty(mobile)) {
			valuePairs.add(new BasicNameValuePair("mobile", mobile));
		}
		if (!TextUtils.isEmpty(captcha)) {
			valuePairs.add(new BasicNameValuePair("captcha", captcha));
		}
		if (!TextUtils.isEmpty(user_id)) {
			valuePairs.add(new BasicNameValuePair("user_id", user_id));
		}
		valuePairs.add(new BasicNameValuePair("user_type", "4"));// 技师
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpMethod.POST, Constant.CommonsUrl, params,
				new RequestCallBack<String>() {
                    // Created in onStart, so every callback that dismisses it runs after it
                    // exists.
                    LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(
								FindPasswordActivity.this, R.style.dialogNeed,
								"提交中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						Log.d("----------------find password", res.result);
						try {
							JSONObject jsonObject = new JSONObject(res.result);
							String code = jsonObject.getString("code");
							// Reads "message" and discards it, so a reply without that key throws
							// and lands in the catch branch, even when code is "0".
							jsonObject.getString("message");
							if (code.equals("0")) {
								showMsg("找回成功");
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										FindPasswordActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
							}
							// The dialog is dismissed after every branch, including the 90002
							// login redirect.
							myDialog.dismiss();
						} catch (Exception e) {
							showMsg("请求失败，请稍后重试");
							myDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param userName
	 */
	private void getVerifyCode(final String phone, final String userName) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		if (!TextUtils.isEmpty(phone)) {
			valuePairs.add(new BasicNameValuePair("request_content",
					"get_mobile_captcha_for_modify"));// 上面是手机号码的来源
			valuePairs.add(new BasicNameValuePair("mobile", phone));// 手机号码
		}
		if (!TextUtils.isEmpty(userName)) {
			valuePairs.add(new BasicNameValuePair("request_content",
					"get_email_captcha_for_modify"));// 上面是邮箱的来源
			valuePairs.add(new BasicNameValuePair("user_id", userName));// 用户名
		}
		valuePairs.add(new BasicNameValuePair("user_type", "4"));// 技师

		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpMethod.POST, Constant.CommonsUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						if (!TextUtils.isEmpty(phone)) {// 如果手机号不为空
							handler.sendEmptyMessage(1);
						} else {// 否则重置邮箱验证码按钮
							handler.sendEmptyMessage(3);
						}

						showMsg("请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						Log.d("----------------get verifycode", res.result);
						try {
							JSONObject jsonObject = new JSONObject(res.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// On success the countdown keeps running, so the button stays disabled
							// until it reaches zero.
							if (code.equals("0")) {
								showMsg("已发送");
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										FindPasswordActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
								if (!TextUtils.isEmpty(phone)) {// 如果手机号不为空
									handler.sendEmptyMessage(1);
								} else {// 否则重置邮箱验证码按钮
									handler.sendEmptyMessage(3);
								}
							}
						} catch (Exception e) {
							Log.d("-----",e.toString());
							if (!TextUtils.isEmpty(phone)) {// 如果手机号不为空
								handler.sendEmptyMessage(1);
							} else {// 否则重置邮箱验证码按钮
								handler.sendEmptyMessage(3);
							}
						}
					}
				});
	}

	private void showMsg(String msg) {
		Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Built while the activity is created on the main thread, so it runs on the main looper and
	 * can touch views for the timer threads. Codes 0 and 2 are ticks; codes 1 and 3 are resets.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				phoneVerifyBtn.setClickable(false);
				// Shows the current value, then decrements it. Starting at 120, the ticks show 120
				// down to 1, one per second.
				phoneVerifyBtn.setText(countdown-- + "");
				phoneVerifyBtn.setBackgroundColor(getResources().getColor(
						R.color.grey_ligth));
				break;
			case 1:
				// A cancelled Timer cannot be scheduled again, so both the timer and its task are
				// cleared. The next doPhoneCountdown then builds new ones.
				timer.cancel();
				timer = null;
				timerTask = null;
				phoneVerifyBtn.setClickable(true);
				phoneVerifyBtn.setText("获取验证码");
				phoneVerifyBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.common_btn_selector));
				countdown = 120;
				break;
			case 2:
				emailVerifyBtn.setClickable(false);
				emailVerifyBtn.setText(emailCountdown-- + "");
				emailVerifyBtn.setBackgroundColor(getResources().getColor(
						R.color.grey_ligth));
				break;
			case 3:
				emailTimer.cancel();
				emailTimer = null;
				emailTimerTask = null;
				emailVerifyBtn.setClickable(true);
				emailVerifyBtn.setText("获取验证码");
				emailVerifyBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.common_btn_selector));
				emailCountdown = 120;
				break;
			}
		}
	};

	/**
	 * Schedules a tick with no initial delay and then one every 1000 ms. With countdown at 120,
	 * the tick at about 120 s sees 0, cancels itself and sends code 1.
	 */
	private void doPhoneCountdown() {
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					// The check runs on the timer thread, while the decrement happens in handler
					// on the main thread.
					if (countdown > 0) {
						handler.sendEmptyMessage(0);
					} else {
						cancel();
						handler.sendEmptyMessage(1);
					}
				}
			};
		}
		// This is reached only while the button is clickable, and case 0 disables that button on
		// the first tick.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Same scheme as doPhoneCountdown, using emailTimer, emailCountdown and codes 2 and 3.
	 */
	private void doEmailCountdown() {
		if (emailTimer == null) {
			emailTimer = new Timer(true);
		}
		if (emailTimerTask == null) {
			emailTimerTask = new TimerTask() {
				public void run() {
					if (emailCountdown > 0) {
						handler.sendEmptyMessage(2);
					} else {
						cancel();
						handler.sendEmptyMessage(3);
					}
				}
			};
		}
		// Resets arrive through code 3, which clears emailTimer and emailTimerTask so this method
		// can build new ones next time.
		emailTimer.schedule(emailTimerTask, 0, 1000);
	}

	@Override
	public void onClick(View v) {
		// Swaps the pressed and normal backgrounds and text colours between the two tab buttons,
		// and shows only the selected tab's layout.
		if (v == phoneFindTab) {
			phoneFindTab.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
			emailFindTab
					.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
			phoneFindTab.setTextColor(getResources().getColor(R.color.white));
			emailFindTab.setTextColor(getResources().getColor(
					R.color.bg_main_color));

			phoneFindLayout.setVisibility(View.VISIBLE);
			emailFindLayout.setVisibility(View.GONE);
			// Retargets the SMS observer to the code field of the tab that is now visible.
			smsObserver.setEditText(messageVerifyEdit);
		} else if (v == emailFindTab) {
			phoneFindTab.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
			emailFindTab
					.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
			emailFindTab.setTextColor(getResources().getColor(
					R.color.white));
			phoneFindTab.setTextColor(getResources().getColor(R.color.bg_main_color));

			phoneFindLayout.setVisibility(View.GONE);
			emailFindLayout.setVisibility(View.VISIBLE);
			smsObserver.setEditText(emailMessageVerifyEdit);
		}
	}
}
