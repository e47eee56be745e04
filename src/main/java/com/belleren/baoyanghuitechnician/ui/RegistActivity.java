/*
 * Registers a technician account from a phone number, password and SMS captcha. The captcha button
 * validates the number, starts a 120-second countdown and fires a signed captcha request on an
 * AsyncTask. Submit runs the local checks in a fixed order and, only if all pass, posts the
 * registration. On success it stores the returned ids and chat credentials in MApplication, then
 * moves to ImproveInformationActivity. The countdown state (timer, timerTask, countdown) is shared
 * between a Timer thread and the main-thread handler, which alone touches the button.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchantInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener
{
	Timer timer;
	TimerTask timerTask;
	private EditText passwordEdit, rePasswordEdit,  mobileEdit;
	private GeocodeSearch geocoderSearch;
	private String gpsLocation;
	/**
	 * Seconds left before the captcha button is enabled again; decremented by the handler and
	 * reset to 120 when the countdown ends.
	 */
	private int countdown=120;
	@ViewInject(R.id.et_verification)
	private EditText mVerification;

	@ViewInject(R.id.read_check)
	private CheckBox readCheckBox; 
	String password,rePassword,mobile;

	@ViewInject(R.id.tv_verification)
	private TextView verificationBtn;

	@OnClick(R.id.tv_verification)
	private void verification(View v)
	{
		// The number must be non-empty and exactly 11 characters before the countdown and the
		// captcha request start.
		if (TextUtils.isEmpty(mobileEdit.getText().toString()))
		{
			BaseUtil.showToast(this, "手机号不能为空");
		} else if (mobileEdit.getText().toString().length() != 11)
		{
			BaseUtil.showToast(this, "请输入正确的手机号");
		} else
		{
			doCountdown();
			getVerfication();
		}
	}
	@OnClick(R.id.submit_btn)
	public void onSubmit(View v)
	{
		onSubmit();
	}

	@OnClick(R.id.back_btn)
	public void back(View v)
	{
		finish();
	}

	@OnClick(R.id.txt)
	private void showProtocol(View v)
	{
		startActivity(new Intent(this, ProtocolActivity.class));
	}
	public final static int zoneRequest = 1;
	public final static int businessItemRequst = 2;
	public final static int carBrandRequst = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initView, since findViewById only works after inject has set the content
		// view.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void initView()
	{
		TextView titleTxt = (TextView) findViewById(R.id.title1_txt);
		titleTxt.setText("注册");
		passwordEdit = (EditText) findViewById(R.id.code_edit);
		rePasswordEdit = (EditText) findViewById(R.id.re_code_edit);
		mobileEdit = (EditText) findViewById(R.id.phone_edit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// super is only called for RESULT_OK; other results are ignored.
		if (resultCode == Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onSubmit()
	{
		password = passwordEdit.getText().toString().trim();
		rePassword = rePasswordEdit.getText().toString().trim();
		// Unlike the passwords, the mobile number is not trimmed, so spaces count toward its
		// 11-character check.
		mobile = mobileEdit.getText().toString();
		String msg;
		// Only the first failed check is shown. For example, a 5-character password triggers the
		// 6–16 length message even when the mobile number is also wrong.
		if (TextUtils.isEmpty(mobile))
		{
			msg = "手机号未填写";
			BaseUtil.showToast(RegistActivity.this, msg);
		} else if (TextUtils.isEmpty(password))
		{
			msg = "密码未填写";
			BaseUtil.showToast(RegistActivity.this, msg);
		} else if (password.length()<6||password.length()>16)
		{
			msg = "密码6-16位数字和字母组成";
			BaseUtil.showToast(RegistActivity.this, msg);
		}
		else if (TextUtils.isEmpty(rePassword))
		{
			msg = "确认密码未填写";
			BaseUtil.showToast(RegistActivity.this, msg);
		} else if (!rePassword.equals(password))
		{
			msg = "密码前后不一致";
			BaseUtil.showToast(RegistActivity.this, msg);
		} else if (mobile.length() != 11)
		{
			msg = "不正确的手机号码,请输入11位手机号";
			BaseUtil.showToast(RegistActivity.this, msg);
		}
		else if (TextUtils.isEmpty(mVerification.getText().toString()))
		{
			msg = "验证码未填写";
			BaseUtil.showToast(RegistActivity.this, msg);
		}

		else if (!readCheckBox.isChecked())
		{
			msg = "请阅读并同意注册协议";
			BaseUtil.showToast(RegistActivity.this, msg);
		}
		else
		{
			submit(password, mobile, mVerification.getText().toString());
		}
	}

	private boolean isRightEmail(String email)
	{
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * 注册
	 */
	private void submit(String password, String mobile, String captcha)
	{
		HttpUtils httpUtil = new HttpUtils();

		// The request parameters, including any signing, come from
		// MerchantInfo.getApiParamsOfRegist.
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.TechnicianServerUrl, MerchantInfo.getApiParamsOfRegist(password, mobile, captcha), new RequestCallBack<String>()
		{
			LoadingDialog loadingDialog;
			@Override
			public void onStart()
			{
				super.onStart();
				loadingDialog = new LoadingDialog(RegistActivity.this, R.style.dialogNeed, "获取中...");
				loadingDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				loadingDialog.dismiss();
				BaseUtil.showToast(RegistActivity.this, "网络断开,请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");
					if (code.equals("0"))
					{
						JSONObject resultDataObj = jsonObject.getJSONObject("resultData");
						String userId = resultDataObj.getString("userId");
						String usercode = resultDataObj.getString("usercode");
						String technicianId = resultDataObj.getString("technicianId");
						String mobile = resultDataObj.getString("technicianMobile");
						// easemobPassword and accessToken are optional; when a key is missing,
						// getString throws, the exception is caught, and the value stays "".
						String chatPassword = "";
						try
						{
							chatPassword = resultDataObj.getString("easemobPassword");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						String chatToken = "";
						try
						{
							chatToken = resultDataObj.getString("accessToken");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						saveToApp(userId, usercode, technicianId, chatPassword, chatToken , mobile);
						BaseUtil.showToast(RegistActivity.this, "注册成功");
						startActivity(new Intent(RegistActivity.this, ImproveInformationActivity.class));
						finish();
					}
					else if (code.equals("90002"))
					{
						startActivity(new Intent(RegistActivity.this, LoginActivity.class));
					}
					else
					{
						BaseUtil.showToast(RegistActivity.this, jsonObject.getString("message"));
					}
					// Reached after every server code, so the dialog closes whether registration
					// succeeded or not.
					loadingDialog.dismiss();
				}
				catch (Exception e)
				{
					BaseUtil.log("catch Exception", e.toString());
					loadingDialog.dismiss();
				}
			}
		});
	}
	/**
	 * save to app
	 */
	private void saveToApp(String userId, String usercode, String technicianId , String chatPassword, String chatToken, String mobile)
	{
		MApplication.getInstance().setUserId(userId);
		MApplication.getInstance().setUserCode(usercode);
		MApplication.getInstance().setTechnicianId(technicianId);
		MApplication.getInstance().setMobile(mobile);
		// Chat fields are stored only when a chat password came back; the chat user id is "t" plus
		// the technician id, so id 42 gives "t42".
		if (!TextUtils.isEmpty(chatPassword))
		{
			MApplication.getInstance().setToken(chatToken);
			MApplication.getInstance().setChatPassword(chatPassword);
			MApplication.getInstance().setChatUserID("t" + technicianId);
			MApplication.getInstance().setIsLoginChatServie("false");
		}
	}
	private void getVerfication()
	{
		/**
		 * 获取验证码
		 */
		new AsyncTask<Void, Void, String>()
		{

			@Override
			protected String doInBackground(Void... params)
			{
				HashMap<String,String> param=new HashMap<>();
				param.put("operate","GET");
				param.put("request_content","get_mobile_captcha");
				// The mobile number is read from the field again at request time rather than being
				// passed in from verification().
				param.put("mobile",mobileEdit.getText().toString());
				param.put("use_type","");
				// The sign is computed over the four entries above and only then added to the map,
				// so it never covers itself.
				param.put("sign", StringUtil.getSignString(param,""));//签名字段
				return URLClientUtil.AccessWebUtil(param,Constant.CommonsUrl);
			}
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("code");
					// Code "0" confirms the SMS was sent and "90002" opens login; if the response
					// cannot be parsed, only a stack trace is printed.
					jsonObject.getString("message");
					if(code.equals("0"))
					{
						BaseUtil.showToast(RegistActivity.this,"已发送");
					}
					else if(code.equals("90002"))
					{
						startActivity(new Intent(RegistActivity.this, LoginActivity.class));
					}
					else
					{
						BaseUtil.showToast(RegistActivity.this, jsonObject.getString("message"));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}.execute();
	}
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message 0 is one tick: it shows the current number and then decrements. Message 1
			// tears down the timer and restores the button.
			switch (msg.what)
			{
			case 0:
				// The button stays unclickable for the whole countdown, so doCountdown cannot be
				// called again until message 1 has reset it.
				verificationBtn.setClickable(false);
				// The first tick shows 120 and leaves 119; after 120 ticks countdown is 0, and the
				// next run sends message 1, roughly two minutes in all.
				verificationBtn.setText(String.valueOf(countdown--));
				verificationBtn.setBackgroundColor(getResources().getColor(R.color.grey_ligth));
				break;
			case 1:
				// The timer and task are nulled so the next doCountdown creates fresh ones.
				timer.cancel();
				timer = null;
				timerTask = null;
				verificationBtn.setClickable(true);
				verificationBtn.setText("获取验证码");
				verificationBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_selector));
				countdown = 120;
				break;
			default:
				break;
			}
		}
	};
	private void doCountdown(){
		if(timer == null){
			// A daemon Timer, so it does not keep the process alive.
			timer = new Timer(true);
		}
		if(timerTask == null){
			timerTask = new TimerTask() {
				@Override
				public void run() 
				{
					// Runs on the Timer thread; UI changes go through the handler because only the
					// main thread may touch the views.
					if(countdown>0)
					{
						handler.sendEmptyMessage(0);
					}else
					{
						cancel();
						handler.sendEmptyMessage(1);
					}
				}
			};
		}
		// No initial delay, so the first number appears at once, then one tick per second.
		timer.schedule(timerTask, 0, 1000);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode)
	{

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode)
	{

	}

	private void getLocation(String address, String city)
	{
		// Starts an asynchronous geocode of the address within the city; the result is delivered
		// to onGeocodeSearched on this activity.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		GeocodeQuery query = new GeocodeQuery(address, city);
		Log.e("city", city);
		geocoderSearch.getFromLocationNameAsyn(query);
	}
}
