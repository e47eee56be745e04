/*
 * Runs the technician sign-in screen. In onCreate, xUtils binds the layout, widgets and click
 * handlers. A remembered user name and password are then restored from a private preferences file.
 * If the screen was started with an isConflict extra while MApplication holds a login code, that
 * code is prefilled and a forced-logout notice is shown. The login handler checks both fields and
 * posts a signed form to Constant.TechnicianServerUrl. When the reply's code is "0", the returned
 * ids go into the MApplication singleton, chat login starts, the preferences are rewritten and
 * push binding is requested; a separate handler sends a WeChat authorization request instead.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.msg.LoginChatTask;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {

    @ViewInject(R.id.back_ll)
    private LinearLayout backLayout;

    @ViewInject(R.id.customid_edit)
    private EditText customerNameEdit;

    @ViewInject(R.id.password_edit)
    private EditText pswEdit;

    /**
     * The checked state is mirrored to the "is_remeber" preference and decides whether remeberUser
     * keeps or deletes the stored password.
     */
    @ViewInject(R.id.remeber_check)
    private CheckBox remeberCheck;

    /**
     * Created lazily by showConflictDialog and set back to null when its OK button is pressed, so
     * the next notice builds a fresh builder.
     */
    private android.app.AlertDialog.Builder conflictBuilder;

    /**
     * Assigned in initView; displayUser, remeberUser and the checkbox listener all depend on it,
     * so none of them may run before onCreate.
     */
    private SharedPreferences sp;

    @OnClick(R.id.login_btn)
    public void login(View view) {
        doLogin();
    }

    @OnClick(R.id.weixin_btn)
    public void wxLogin(View view) {
        // registerApp must run before sendReq so the request is tied to Constant.wxAppId; the
        // method returns right after sending and does not handle the authorization reply itself.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.wxAppId, true);
        api.registerApp(Constant.wxAppId);

        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for permission to read the user's profile, and the state value is
        // echoed back in the authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Read from the launching intent in both initView and onResume, but only initView acts on it.
     */
    String isConflict;

    @Override
    protected void onResume() {
        super.onResume();
        isConflict = getIntent().getStringExtra("isConflict");
    }

    @OnClick(R.id.find_psw_txt)
    public void findPsw(View view) {
        startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
    }

    @OnClick(R.id.fastRegistTxt)
    public void fastRegister(View view) {
        startActivity(new Intent(LoginActivity.this, RegistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which dereferences the injected views.
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        isConflict = getIntent().getStringExtra("isConflict");
        TextView title1Txt = (TextView) findViewById(R.id.title1_txt);
        title1Txt.setText("宝养汇技师版");

        backLayout.setVisibility(View.GONE);

        sp = getSharedPreferences(Constant.loginConfig, Activity.MODE_PRIVATE);
        // Defaults to false, so on first launch nothing is restored and the fields stay empty.
        remeberCheck.setChecked(sp.getBoolean("is_remeber", false));
        if (remeberCheck.isChecked()) {
            displayUser();
        }

        // Attached after setChecked, so restoring the saved state does not trigger a redundant
        // write.
        remeberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sp.edit().putBoolean("is_remeber", isChecked).commit();
            }
        });

        // Both values must be non-empty; the stored login code then replaces any remembered user
        // name in the name field.
        if (!TextUtils.isEmpty(isConflict) && !TextUtils.isEmpty(MApplication.getInstance().getLoginCode())) {
            customerNameEdit.setText(MApplication.getInstance().getLoginCode());
            pswEdit.setFocusable(true);
            showConflictDialog();
        }
    }

    private void displayUser() {
        // Missing keys read as "", which clears both fields.
        String user_name = sp.getString("user_name", "");
        String password = sp.getString("password", "");
        customerNameEdit.setText(user_name);
        pswEdit.setText(password);
    }

    /**
     * Each put is committed on its own and synchronously. The name and the ids are always stored,
     * while the password is kept only when the box is ticked; unticking it before a successful
     * login removes a previously saved password.
     */
    private void remeberUser(String user_name, String password, String userId, String usercode, String technicianId, String proRegionId, String cityRegionId, String districtId) {
        sp.edit().putString("user_name", user_name).commit();
        if (remeberCheck.isChecked())
            sp.edit().putString("password", password).commit();
        else
            sp.edit().remove("password").commit();
        sp.edit().putString("userId", userId).commit();
        sp.edit().putString("usercode", usercode).commit();
        sp.edit().putString("technicianId", technicianId).commit();

        sp.edit().putString("proRegionId", proRegionId).commit();
        sp.edit().putString("cityRegionId", cityRegionId).commit();
        sp.edit().putString("districtId", districtId).commit();
    }

    private void doLogin() {
        // Only the name is trimmed, so leading or trailing spaces in the password are sent as
        // typed.
        String customerName = customerNameEdit.getText().toString().trim();
        String password = pswEdit.getText().toString();

        if (TextUtils.isEmpty(customerName)) {
            showMsg("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMsg("密码不能为空");
            return;
        }
        login(customerName, password, " ");
    }

    private boolean isMobile(String str) {
        // matches() needs the whole string to fit: "10000000000" (a 1 plus ten digits) passes,
        // while "1000000000" or "+8610000000000" fail and are sent as a name.
        Pattern pattern = Pattern.compile("1\\d{10}"); // 验证国内的手机号
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    private void login(final String customer_name, final String psw, String cartNo) {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        valuePairs.add(new BasicNameValuePair("request_content", "login"));
        // The same input field serves both identifiers, and its format decides which parameter the
        // server receives.
        if (isMobile(customer_name)) {
            valuePairs.add(new BasicNameValuePair("technician_mobile", customer_name));
        } else {
            valuePairs.add(new BasicNameValuePair("technician_name", customer_name));
        }
        valuePairs.add(new BasicNameValuePair("password", psw));

        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        // The sign is computed from the pairs collected up to this point, so every signed field
        // must be added before this call.
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.TechnicianServerUrl, params,
                new RequestCallBack<String>() {
                    // Created in onStart and dismissed on both success and failure.
                    LoadingDialog myDialog;

                    @Override
                    public void onStart() {
                        super.onStart();

                        myDialog = new LoadingDialog(LoginActivity.this, R.style.dialogNeed, "登入中...");
                        myDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showMsg("网络未连接");
                        myDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        myDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // getString throws when a key is absent, so a reply without code or
                            // message drops into the outer catch, which only logs it.
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (code.equals("0")) {

                                // userId, usercode, technicianId and technicianMobile are
                                // required: a missing one aborts the whole success path before any
                                // state is changed.
                                JSONObject resultData = jsonObject.getJSONObject("resultData");

                                String userId = resultData.getString("userId");
                                String usercode = resultData.getString("usercode");
                                String technicianId = resultData.getString("technicianId");
                                String mobile = resultData.getString("technicianMobile");
                                // Set only after the required fields parse; initView reads this
                                // value to prefill the name after a conflict.
                                MApplication.getInstance().setLoginCode(customer_name);

                                // 所属地域
                                String proRegionId = "";
                                String cityRegionId = "";
                                String districtId = "";
                                // The three region ids are read in order inside one try, so if
                                // cityRegionId is missing, districtId stays "" even when it is
                                // present, while proRegionId is kept.
                                try {
                                    proRegionId = resultData.getString("proRegionId");
                                    cityRegionId = resultData.getString("cityRegionId");
                                    districtId = resultData.getString("districtId");
                                } catch (Exception e) {

                                }

                                // The chat password and access token are each optional and default
                                // to "" when absent.
                                String chatPassword = "";
                                try {
                                    chatPassword = resultData.getString("easemobPassword");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String chatToken = "";
                                try {
                                    chatToken = resultData.getString("accessToken");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Runs only after all parsing, so application state, chat login,
                                // preferences and push binding are updated only for a code of "0".
                                saveToApp(userId, usercode, technicianId, chatPassword, chatToken, mobile);
                                LoginChatTask chatTask = new LoginChatTask(LoginActivity.this);
                                chatTask.chatServiceLogin(true);


                                // Failed logins never reach this call, so a wrong attempt does not
                                // overwrite the remembered name or password.
                                remeberUser(customer_name, psw, userId, usercode, technicianId, proRegionId, cityRegionId, districtId);

                                // 百度推送
                                Utils.bindBaiduPush(LoginActivity.this, proRegionId, cityRegionId, districtId);
                            } else
                                showMsg(message);

                        } catch (Exception e) {
                            // Parse failures only log; the user sees neither a toast nor a change
                            // of screen.
                            Log.d("-------", e.toString());
                            myDialog.dismiss();
                        }
                    }
                });
    }

    private void saveToApp(String userId, String usercode, String technicianId, String easemobPassword, String accessToken, String mobile) {
        MApplication.getInstance().setUserId(userId);
        MApplication.getInstance().setUserCode(usercode);
        MApplication.getInstance().setTechnicianId(technicianId);

        MApplication.getInstance().setMobile(mobile);

        // With an empty chat password, the token and chat fields are not touched and any earlier
        // values in MApplication remain. Otherwise the chat user id is "t" plus technicianId; for
        // example, "42" gives "t42".
        if(!TextUtils.isEmpty(easemobPassword)){
            MApplication.getInstance().setToken(accessToken);
            MApplication.getInstance().setChatPassword(easemobPassword);
            MApplication.getInstance().setChatUserID("t" + technicianId);
            MApplication.getInstance().setIsLoginChatServie("false");
        }
    }


    private void showMsg(String msg) {
        // Short toast shown with this activity as context, used for both validation messages and
        // server messages.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        try {
            // The builder is reused if it still exists; the OK handler clears it.
            if (conflictBuilder == null)
                conflictBuilder = new android.app.AlertDialog.Builder(this);
            conflictBuilder.setTitle("下线通知");
            conflictBuilder.setMessage(R.string.connect_conflict);
            conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    conflictBuilder = null;
                }
            });
            // Not cancelable, so the back key cannot close it and only the OK button dismisses it.
            conflictBuilder.setCancelable(false);
            conflictBuilder.create().show();
        } catch (Exception e) {
            // Any failure while building or showing the notice is only logged, and the screen
            // stays usable without it.
            Log.e("###", "---------color conflictBuilder error" + e.getMessage());
        }

    }
}
