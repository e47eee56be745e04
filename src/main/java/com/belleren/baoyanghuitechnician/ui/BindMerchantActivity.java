/*
 * Binds a merchant account to the unionid passed in the launching intent. Submit checks that the
 * account and password fields are non-empty and then calls bind, which posts a signed request on
 * an AsyncTask. On code "0" it stores the returned ids and chat credentials in MApplication,
 * starts the chat login, and finishes with RESULT_OK.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.msg.LoginChatTask;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商家绑定登录
 *
 */
@ContentView(R.layout.activity_bind_mobile)
public class BindMerchantActivity extends Activity{
	@ViewInject(R.id.user_edit)
	private EditText userEdit;
	@ViewInject(R.id.password_edit)
	private EditText passwordEdit;
	@ViewInject(R.id.et_bind_pwd)
	private EditText newPwdEdit;
	@OnClick(R.id.btn_back)
	public void back(View v){
		finish();
	}
	@OnClick(R.id.bt_submit)
	private void request(View v){
		if (TextUtils.isEmpty(userEdit.getText())) {
			showMsg("请输入账号");
		} else if (TextUtils.isEmpty(passwordEdit.getText())) {
			showMsg("请输入密码");
		} else {
			bind();
		}
	}
	/**
	 * Taken from the launching intent's "unionid" extra, which is null when that extra is absent.
	 */
	String unionid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		unionid = getIntent().getStringExtra("unionid");
	}
	
	public void bind() {
		new AsyncTask<Void, Void, String>() {
			private LoadingDialog loadingDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog = new LoadingDialog(BindMerchantActivity.this, R.style.dialogNeed, "提交中...");
				loadingDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<>();
				param.put("operate", "PUT");
				param.put("request_content", "binding_merchant");
				// Both values are trimmed before sending, while the emptiness check reads the
				// untrimmed text.
				param.put("merchant_name", userEdit.getText().toString().trim());
				param.put("password", passwordEdit.getText().toString().trim());
				param.put("unionid", unionid);
				// The signature covers the four fields above and is added last.
				param.put("sign", StringUtil.getSignString(param, ""));
				return URLClientUtil.AccessWebUtil(param, Constant.WeixinBindingsUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					if (code.equals("0")) {
						showMsg("绑定账号成功");
						JSONObject result = jsonObject.getJSONObject("resultData");
						// Missing chat fields fall back to empty strings instead of failing the
						// whole bind.
						String chatPassword="";
						try{
							chatPassword = result.getString("easemobPassword");
						}catch (Exception e){
							e.printStackTrace();
						}
						String chatToken="";
						try{
							chatToken = result.getString("accessToken");
						}catch (Exception e){
							e.printStackTrace();
						}
						// The credentials are stored before the chat login is started.
						saveToApp(result.getString("userId"),result.getString("usercode"),
								result.getString("merchantId"),chatPassword,chatToken);
						LoginChatTask loginChatTask=new LoginChatTask(BindMerchantActivity.this);
						loginChatTask.chatServiceLogin(false);

						setResult(RESULT_OK);
						finish();
					}else if(code.equals("90002")){
						startActivity(new Intent(BindMerchantActivity.this,LoginActivity.class));
					}else {
						showMsg(jsonObject.getString("message"));
					}
					// Every parsed reply closes the dialog; the catch closes it too and shows a
					// generic failure, for example when the reply is not valid JSON.
					loadingDialog.dismiss();
				} catch (Exception e) {
					loadingDialog.dismiss();
					showMsg("请求失败，请稍后重试");
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 记录到应用本地
	 *
	 */
	private void saveToApp(String userId, String usercode, String technicianId, String chatPassword,String chatToken) {
		// The technicianId parameter receives the reply's merchantId.
		MApplication.getInstance().setUserId(userId);
		MApplication.getInstance().setUserCode(usercode);
		MApplication.getInstance().setTechnicianId(technicianId);
		// Token, chat password and chat user id are stored only when a chat password came back.
		// The chat id is "t" followed by the id, so 123 becomes "t123", and the chat-login flag is
		// set to the string "false".
		if(!TextUtils.isEmpty(chatPassword)){
			MApplication.getInstance().setToken(chatToken);
			MApplication.getInstance().setChatPassword(chatPassword);
			MApplication.getInstance().setChatUserID("t" + technicianId);
			MApplication.getInstance().setIsLoginChatServie("false");
		}
	}
	private void showMsg(String msg) {
		Toast.makeText(BindMerchantActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
}
