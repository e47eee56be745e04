/*
 * Receives the WeChat authorization result and trades its one-time code with the app server for a
 * login. onCreate hands the incoming intent to the WeChat API, which calls back onResp. On success
 * weixin_login posts the signed code, and its callback either opens a screen to choose how to bind
 * the WeChat account, or stores the returned ids in the MApplication singleton and starts the
 * chat-service login. Cancel, deny and unknown results show a toast and close right away.
 */
package com.belleren.baoyanghuitechnician.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.WeixinLoginChooseActivity;
import com.belleren.baoyanghuitechnician.ui.msg.LoginChatTask;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// handleIntent is what dispatches the result WeChat returned to this handler's onReq and
		// onResp, so the API must be created first.
		api = WXAPIFactory.createWXAPI(this, Constant.wxAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A successful result is handled as an authorization response; its code is short-lived
			// and is exchanged by the server, not used locally.
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			weixin_login(authResp.code);
			
			// No finish here; the activity is closed later by the request callback once the server
			// has answered.
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
		Log.d("------wx login code111", resp.errCode+"");
	}

	
	/**
	 * The four pairs are signed as a list, so any new parameter has to go into nameValuePairs
	 * before the sign is computed, or the server sees a sign that does not cover it.
	 */
	private void weixin_login(String code){
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add( new BasicNameValuePair("operate", "POST"));
		nameValuePairs.add( new BasicNameValuePair("request_content", "weixin_login"));
		nameValuePairs.add( new BasicNameValuePair("code", code));
		nameValuePairs.add( new BasicNameValuePair("user_type", "1"));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		requestParams.addBodyParameter("sign", StringUtil.getSignString(nameValuePairs,""));
		
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.WeixinBindingsUrl, requestParams,new RequestCallBack<String>() {
			// Created in onStart and dismissed in onFailure or at the end of onSuccess, so both
			// rely on onStart having run first.
			LoadingDialog myDialog;
			
			@Override
			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(WXEntryActivity.this,R.style.dialogNeed, "加载中...");
				myDialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				showMsg("网络未连接");
				myDialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Code "0" means the server accepted the login; any other code shows the
					// server's own message. A missing key throws to the outer catch, which only
					// logs.
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						// A value of 1 means this WeChat account is not yet linked, so only the
						// unionid is passed on and nothing is stored.
						if (resultData.getInt("isNeedBinding") == 1) {
							String unionid = resultData.getString("unionid");
							
							// 跳转到选择新用户选择绑定，还是老用户选择绑定
							Intent intent = new Intent(WXEntryActivity.this, WeixinLoginChooseActivity.class);
							intent.putExtra("unionid", unionid);
							WXEntryActivity.this.startActivity(intent);
							WXEntryActivity.this.finish();
							
						} else {
							
							// 绑定百度推送
							Utils.bindBaiduPush(WXEntryActivity.this, null, null, null);
					
							// 登录客服服务器
							String chatPassword ="";
							String chatToken ="";
							// The chat password and token are read in separate try blocks, so
							// either one missing leaves an empty string without stopping the
							// login.
							try {
								chatPassword = resultData.getString("easemobPassword");
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								chatToken = resultData.getString("accessToken");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// userId, usercode and merchantId are required: a missing one throws
							// before the chat login and finish run.
							saveToApp(
									resultData.getString("userId"),
									resultData.getString("usercode"),
									resultData.getString("merchantId"),
									chatPassword,
									chatToken
									);
							new LoginChatTask(WXEntryActivity.this).chatServiceLogin(true);
							
							WXEntryActivity.this.finish();
							
						}
					} else {
						showMsg(message);
					}
				} catch (Exception e) {
					Log.d("-------------", e.toString());
				}
				
				// Outside the try, so the dialog closes whether parsing succeeds or throws.
				myDialog.dismiss();
			}
		});
	}
	
	/**
	 * The merchant id is stored as the technician id. Chat fields are set only when a chat
	 * password came back, and the token is dropped otherwise; the chat user id prefixes the
	 * technician id with "t", so merchant id 42 gives "t42".
	 */
	private void saveToApp(String userId, String usercode,
			String technicianId, String chatPassword, String chatToken) {
		MApplication.getInstance().setUserId(userId);
		MApplication.getInstance().setUserCode(usercode);
		MApplication.getInstance().setTechnicianId(technicianId);
		if(!TextUtils.isEmpty(chatPassword)){
			MApplication.getInstance().setToken(chatToken);
			MApplication.getInstance().setChatPassword(chatPassword);
			MApplication.getInstance().setChatUserID("t" + technicianId);
			MApplication.getInstance().setIsLoginChatServie("false"); // 客服服务器未登录
		}
	}
	
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
