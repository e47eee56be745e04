/*
 * Lets a technician edit one field of a merchant profile, picked by the "merchart" intent extra,
 * which must equal one of the field labels tested in initView and determine. initView copies the
 * cached MerchartBasicInfo into string fields and shows the panel for that label. determine checks
 * the input, writes it into the matching field, and sends it. An address is geocoded first, and
 * onGeocodeSearched does the sending. Password and mobile changes use their own requests.
 * Verification-code buttons run countdowns: Timer tasks post messages 0–3 to a main-thread
 * Handler, which changes the views and counters.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 
 * 商户信息修改
 */
@ContentView(R.layout.merchart_basic_item)
public class ModifyMerchartInfoActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Built anew for each address submit in getLacation; its result comes back through
     * onGeocodeSearched on this activity.
     */
    private GeocodeSearch geocoderSearch;
    
    /**
     * Label from the "merchart" extra; every branch of initView and determine compares against it,
     * so any other value shows no panel and makes submit do nothing.
     */
    private String merchart;
    @ViewInject(R.id.contact_title)
    private TextView mTitle;
    @ViewInject(R.id.notice)
    private TextView notice;
    @ViewInject(R.id.et_area_num)
    private EditText mAreaNum;
    @ViewInject(R.id.et_office_phone)
    private EditText mOffice;
    @ViewInject(R.id.et_old_psd)
    private EditText oldpsd;
    @ViewInject(R.id.et_new_psd1)
    private EditText newpsd1;
    @ViewInject(R.id.et_new_psd2)
    private EditText newpsd2; 
    @ViewInject(R.id.tv_feedback)
    private TextView mFeedbackNum;
    @ViewInject(R.id.et_feedback)
    private EditText mFeedback;
    @ViewInject(R.id.rl_introduction)
    private RelativeLayout mIntroduction;
    @ViewInject(R.id.et_verification)
    private EditText mVerification;
    @ViewInject(R.id.rl_office_phone)
    private RelativeLayout mOfficePhone;
    @ViewInject(R.id.et_phonenum)
    private EditText mMobile;
    @ViewInject(R.id.tv_verification)
    private TextView mVerificate;
    @ViewInject(R.id.et_merchartId)
    private EditText mMerchartId;
    @ViewInject(R.id.rl_time_hours)
    private LinearLayout mTime;
    @ViewInject(R.id.et_time)
    private EditText mTimeEdit;
    @ViewInject(R.id.rl_relative_password)
    private RelativeLayout mPassword;
    @ViewInject(R.id.rl_relative_phone)
    private RelativeLayout mPhoneLayout;
    /**
     * Sent as old_mobile_captcha by modifMObile; determine does not check whether it is empty.
     */
    @ViewInject(R.id.et_verification_current)
    private EditText mEditVerificationCurrent;///当前手机验证码
    @ViewInject(R.id.tv_verification_current)
    private TextView mTextVerificationCurrent;
    @ViewInject(R.id.phonenum_current_txt)
    private TextView phonenum_current_txt;
    @ViewInject(R.id.tv_id)
    private TextView mId;
    @ViewInject(R.id.rl_merchartId)
    private RelativeLayout merchartIdLayout;
    
    /**
     * Read once from the application singleton when the activity is constructed; if it is null,
     * initView leaves the profile fields below unset.
     */
    private MerchartBasicInfo merchartInfo = MApplication.getInstance().getMerchartInfo();
    
    /**
     * Working copy of the whole profile: merchartChange sends every one of these on each edit, so
     * changing one field resubmits the others as they were loaded.
     */
    private String merchartId;
    private String placeName;
    private String officePhone;
    private String mobile;
    private String introduction;
    private String areaNum;
    private String regionId;
    private String address;
    private String email;
    private String corporationName;
    private String gpsLocation;
    private String linkman;
    private String businessItem;//经营项目
    private String businessHours;//营业时间 

    /**
     * Set from the second new-password box, but passwordChange reads the boxes again instead of
     * this field.
     */
    private String password;
    /**
     * timer/timerTask drive the new-phone code button (messages 0 and 1) and
     * timerCurrent/timerTaskCurrent drive the current-phone button (messages 2 and 3); the Handler
     * nulls them on reset so the next tap builds new ones, as a cancelled java.util.Timer cannot
     * schedule again.
     */
    Timer timer;
    Timer timerCurrent;
    TimerTask timerTask;
    TimerTask timerTaskCurrent;
    /**
     * Seconds shown on the button; decremented only in Handler case 0 or 2 and reset to 120 in
     * case 1 or 3.
     */
    private int countdown = 120;
    private int countdown_current = 120;
    /**
     * Passed as the city filter of the GeocodeQuery in getLacation.
     */
    private String city;
    
    @OnClick(R.id.tv_submit)
    private void determine(View view) {
        determine();
    }
    
    @OnClick(R.id.contact_back)
    private void back(View view) {
        finish();
    }
    
    /**
     * Requests a code for the new phone number typed in mMobile.
     */
    @OnClick(R.id.tv_verification)
    private void verification(View view) {
        getVerification();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
    
	/**
	 * 验证当前手机号
	 */
    @OnClick(R.id.tv_verification_current)
    private void verifi_current(View view){
    	// The countdown starts at once, without waiting for the reply; a failed request sends
    	// message 3, which stops it and re-enables the button.
    	getVerifyCode();
    	doCountdownCurrent();
    }
    /**
     * Intro limit in calculateLength units: 200 wide characters or 400 ASCII characters.
     */
    private int MAX_COUNT = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView so the @ViewInject fields are filled and the @OnClick methods
        // are bound.
        ViewUtils.inject(this);
        merchart = getIntent().getStringExtra("merchart");
        // Replaced by merchartInfo's mobile in initView whenever the cached info exists.
        mobile = getIntent().getStringExtra("mobile");
        initView();
    }
    
    private void initView() {
        if (merchartInfo != null) {
            merchartId = merchartInfo.getUserId();
            placeName = merchartInfo.getPlaceName();
            officePhone = merchartInfo.getOfficePhone();
            mobile = merchartInfo.getMobile();
            introduction = merchartInfo.getIntroduction();
            areaNum = merchartInfo.getAreaNum();
            regionId = merchartInfo.getRegionId();
            address = merchartInfo.getAddress();
            email = merchartInfo.getEmail();
            corporationName = merchartInfo.getCorporationName();
            gpsLocation = merchartInfo.getGpsLocation();
            linkman = merchartInfo.getLinkman();
            businessItem = merchartInfo.getBusinessItem();
            businessHours = merchartInfo.getBusinessHours();
            city = merchartInfo.getCity();
            
        }
        // The six single-line fields share the mMerchartId box and its layout; only the title,
        // label and hint change. The other labels each show their own panel.
        if (merchart.equals("商户ID")) {
        	notice.setVisibility(View.VISIBLE);
            mTitle.setText("修改商户ID");
            mMerchartId.setText(merchartId);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("公司名称")) {
            mTitle.setText("修改公司名称");
            mId.setText("公司名称");
            mMerchartId.setHint("请输入公司名");
            mMerchartId.setText(corporationName);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("场所名称")) {
            mTitle.setText("修改场所名称");
            mId.setText("场所名称");
            mMerchartId.setHint("请输入场所名称");
            mMerchartId.setText(placeName);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("具体地址")) {
            mTitle.setText("修改具体地址");
            mId.setText("具体地址");
            mMerchartId.setHint("请输入具体地址");
            mMerchartId.setText(address);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("联系人")) {
            mTitle.setText("修改联系人");
            mId.setText("联系人");
            mMerchartId.setHint("请输入联系人姓名");
            mMerchartId.setText(linkman);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("邮箱")) {
            mTitle.setText("修改邮箱");
            mId.setText("邮箱");
            mMerchartId.setHint("请输入邮箱");
            mMerchartId.setText(email);
            merchartIdLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("密码")) {
            mTitle.setText("修改密码");
            mPassword.setVisibility(View.VISIBLE);
        } else if (merchart.equals("手机")) {
            mTitle.setText("修改手机号");
            phonenum_current_txt.setText(mobile);
            mPhoneLayout.setVisibility(View.VISIBLE);
        } else if (merchart.equals("固定电话")) {
            mTitle.setText("修改固定电话");
            mAreaNum.setText(areaNum);
            mOffice.setText(officePhone);
            mOfficePhone.setVisibility(View.VISIBLE);
        } else if (merchart.equals("商家简介")) {
            mTitle.setText("修改商家简介");
            mIntroduction.setVisibility(View.VISIBLE);
            mFeedback.setText(introduction);
            // The watcher is added after setText, so the initial text is not trimmed and the
            // remaining-count label is only set on the first edit.
            mFeedback.addTextChangedListener(mTextWatcher);
            // Puts the cursor after the loaded introduction.
            mFeedback.setSelection(mFeedback.length());
        } else if (merchart.equals("营业时间")) {
            mTitle.setText("修改营业时间");
            mTimeEdit.setText(businessHours);
            mTime.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Mirrors the branches of initView: each one rejects empty input with a toast, stores the text
     * in the matching profile field, and then submits.
     */
    private void determine() {
        if (merchart.equals("商户ID")) {
            // Same view as mMerchartId, looked up again by id.
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入ID");
            } else {
                merchartId = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("公司名称")) {
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入公司名称");
            } else {
                corporationName = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("场所名称")) {
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入场所名称");
            } else {
                placeName = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("具体地址")) {
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入具体地址");
            } else {
                address = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                // The address is not sent here; the submit happens only in onGeocodeSearched,
                // after the address has resolved to a coordinate.
                getLacation(address);
            }
        } else if (merchart.equals("联系人")) {
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入联系人姓名");
            } else {
                linkman = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("邮箱")) {
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_merchartId)).getText().toString())) {
                showMsg("请输入邮箱");
            } else {
                email = ((EditText) findViewById(R.id.et_merchartId)).getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("密码")) {
        	//检查 密码
            if (!TextUtils.isEmpty(oldpsd.getText().toString())
            		&& !TextUtils.isEmpty(newpsd1.getText().toString())
            				&& !TextUtils.isEmpty(newpsd2.getText().toString())) {
                if (!newpsd1.getText().toString().equals(newpsd2.getText().toString())) {
                    showMsg("新密码两次不一致");
                } else {
                    password = newpsd2.getText().toString();
                    passwordChange();
                }
            } else {
                showMsg("请输入密码");
            }
        } else if (merchart.equals("手机")) {
        	//检查手机
            if (TextUtils.isEmpty(mMobile.getText().toString())) {
                showMsg("请输入新手机号");
            } else if (TextUtils.isEmpty(mVerification.getText().toString())) {
                showMsg("请输入新手机的验证码");
            } else {
                // The field is updated before the request, so it keeps the new number even if the
                // server refuses it.
                mobile = mMobile.getText().toString();
                modifMObile();
            }
        } else if (merchart.equals("固定电话")) {
            if (TextUtils.isEmpty(mAreaNum.getText().toString()) || TextUtils.isEmpty(mOffice.getText().toString())) {
                showMsg("请输入区号和固定电话号码");
            } else {
                areaNum = mAreaNum.getText().toString();
                officePhone = mOffice.getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("商家简介")) {
            if (TextUtils.isEmpty(mFeedback.getText().toString())) {
                showMsg("请输入商家简介信息");
            } else {
                introduction = mFeedback.getText().toString();
                merchartChange();
            }
        } else if (merchart.equals("营业时间")) {
            if (TextUtils.isEmpty(mTimeEdit.getText().toString())) {
                showMsg("请输入营业时间");
            } else {
                businessHours = mTimeEdit.getText().toString(); 
                merchartChange();
            }
        }
    }
    
    /**
     * Each call registers this activity as the listener on a new searcher; the lookup is
     * asynchronous, so nothing is sent until onGeocodeSearched runs.
     */
    private void getLacation(String address) {
  	  geocoderSearch=new GeocodeSearch(this);
 	  geocoderSearch.setOnGeocodeSearchListener(this);
	  GeocodeQuery query = new GeocodeQuery(address, city);
	  Log.e("city", city + "");
	  geocoderSearch.getFromLocationNameAsyn(query);
  }

    // 提交商户信息修改
    private void merchartChange() {
        // operate and request_content pick the server action; merchant_id carries the technician
        // id and user_id carries the edited merchant ID.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("operate", "PUT"));
        list.add(new BasicNameValuePair("request_content", "modify_merchant"));
        list.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        list.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        list.add(new BasicNameValuePair("user_id", merchartId));
        list.add(new BasicNameValuePair("place_name", placeName));
        list.add(new BasicNameValuePair("office_phone", officePhone));
        list.add(new BasicNameValuePair("mobile", mobile));
        list.add(new BasicNameValuePair("introduction", introduction));
        list.add(new BasicNameValuePair("area_num", areaNum));
        list.add(new BasicNameValuePair("region_id", regionId));
        list.add(new BasicNameValuePair("address", address));
        list.add(new BasicNameValuePair("email", email));
        list.add(new BasicNameValuePair("corporation_name", corporationName));
        list.add(new BasicNameValuePair("gps_location", gpsLocation));
        list.add(new BasicNameValuePair("linkman", linkman));
        list.add(new BasicNameValuePair("business_item", businessItem));
        list.add(new BasicNameValuePair("business_hours", businessHours));
        RequestParams params = new RequestParams();
        // The signature is computed over this same list, so any new parameter has to be added to
        // the list before the sign line.
        params.addBodyParameter(list);
        //增加数字签名
        params.addBodyParameter("sign",StringUtil.getSignString(list,MApplication.getInstance().getTechnicianId()));
        HttpUtils httpUtil = new HttpUtils();
        // Posted to MerchantsServerUrl followed by "/" and the technician id.
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl+"/"+MApplication.getInstance().getTechnicianId(), params,
            new RequestCallBack<String>() {
            	 // Created in onStart and dismissed on every outcome below.
            	 LoadingDialog myDialog;
                 @Override
                 public void onStart() {
                     super.onStart();
                     myDialog = new LoadingDialog(ModifyMerchartInfoActivity.this, R.style.dialogNeed, "加载中...");
                     myDialog.show();
                 }
                 
                 @Override
                 public void onFailure(HttpException exception, String result) {
                     showMsg("网络未连接");
                     myDialog.dismiss();
                 }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    Log.d("----------------login",arg0.result);
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        // getString throws JSONException when a key is missing, so a reply without
                        // code or message goes to the catch block.
                        String code = jsonObject.getString("code");
                        jsonObject.getString("message");
                        // Code "0" means success, "90002" opens LoginActivity, and any other code
                        // shows the server's message.
                        if (code.equals("0")) {
                            showMsg("修改成功");
                            // After a successful save, lists profile fields that are still empty.
                            checkNull();
                        } else if(code.equals("90002")){
                       	 startActivity(new Intent(ModifyMerchartInfoActivity.this, LoginActivity.class));
	                    } else {
                            BaseUtil.showToast(ModifyMerchartInfoActivity.this, jsonObject.getString("message"));
                        }
                        myDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("-------",e.toString());
                        myDialog.dismiss();
                    }
                }
            });
    }
    
    // 检查是否有空项
    private void checkNull() {
        // Appends each empty field's label followed by a comma; if nothing was appended the text
        // still equals the prefix and no toast appears. Example: email and linkman empty gives the
        // prefix plus "邮箱,联系人," with a trailing comma. regionId and businessItem are checked too,
        // although this screen cannot edit them.
        String notify = "请填写";
        if (TextUtils.isEmpty(mobile)) {
            notify += "手机号,";
        } 
        if (TextUtils.isEmpty(placeName)) {
            notify += "场所名称,";
        } 
        if (TextUtils.isEmpty(introduction)) {
            notify += "商家简介,";
        } 
        if(TextUtils.isEmpty(regionId)) {
            notify += "地区,";
        } 
        if (TextUtils.isEmpty(address))  {
            notify += "商家地址,";
        } 
        if (TextUtils.isEmpty(email)) {
            notify += "邮箱,";
        } 
        if (TextUtils.isEmpty(corporationName)) {
            notify += "公司名称,";
        }
        if (TextUtils.isEmpty(linkman)) {
            notify += "联系人,";
        }
        if (TextUtils.isEmpty(businessItem)) {
            notify += "经营项目,";
        } 
        if (TextUtils.isEmpty(businessHours)) {
            notify += "经营时间,";
        }
        if (!notify.equals("请填写")) {
            showMsg(notify);
        }
    }
    
    // 修改密码
    private void passwordChange() {
        // Uses the same signing and endpoint as merchartChange, but sends only the old password
        // and the second new-password entry.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("operate", "PUT"));
        list.add(new BasicNameValuePair("request_content", "modify_password"));
        list.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        list.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        list.add(new BasicNameValuePair("password_old", oldpsd.getText().toString()));
        list.add(new BasicNameValuePair("password_new", newpsd2.getText().toString()));
        RequestParams params = new RequestParams();
        params.addBodyParameter(list);
        //增加数字签名
        params.addBodyParameter("sign",StringUtil.getSignString(list,MApplication.getInstance().getTechnicianId()));        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl+"/"+MApplication.getInstance().getTechnicianId(), params,
            new RequestCallBack<String>() {
            	 LoadingDialog myDialog;
                 @Override
                 public void onStart() {
                     super.onStart();
                     myDialog = new LoadingDialog(ModifyMerchartInfoActivity.this, R.style.dialogNeed, "登入中...");
                     myDialog.show();
                 }
                 
                 @Override
                 public void onFailure(HttpException exception, String result) {
                     showMsg("网络未连接");
                     myDialog.dismiss();
                 }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    Log.d("----------------login", arg0.result);
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        String code = jsonObject.getString("code");
                        jsonObject.getString("message");
                        if (code.equals("0")) {
                            showMsg("修改成功");
                        }else if(code.equals("90002")){
                        	 startActivity(new Intent(ModifyMerchartInfoActivity.this, LoginActivity.class));
	                    }  else {
                            BaseUtil.showToast(ModifyMerchartInfoActivity.this, jsonObject.getString("message"));
                        }
                        myDialog.dismiss();
                    } catch (Exception e) {
                        Log.d("-------",e.toString());
                        myDialog.dismiss();
                    }
                }
            });
    }
    
    /**
     * Requests a code for the number already on the account, named by technician id rather than by
     * number, with use_type "1"; a network failure, a non-zero code or a bad reply all send
     * message 3 so the current-phone countdown stops early.
     */
    private void getVerifyCode(){
    	List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("operate", "GET"));
        list.add(new BasicNameValuePair("request_content", "get_current_mobile_captcha"));
        list.add(new BasicNameValuePair("use_type", "1"));
        list.add(new BasicNameValuePair("user_id",MApplication.getInstance().getTechnicianId() ));
        list.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        RequestParams params = new RequestParams();
        params.addBodyParameter(list);
        //增加数字签名
        params.addBodyParameter("sign",StringUtil.getSignString(list,""));
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST,Constant.CommonsUrl, params,
            new RequestCallBack<String>() {
                 @Override
                 public void onStart() {
                     super.onStart();
                 }
                 @Override
                 public void onFailure(HttpException exception, String result) {
                     handler.sendEmptyMessage(3);
                     showMsg("请检查网络");
                 }
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    Log.d("----------------get current verifycode", arg0.result);
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        String code = jsonObject.getString("code");
                        jsonObject.getString("message");
                        if (code.equals("0")) {
                            showMsg("已发送");
                        }else if(code.equals("90002")){
                        	 startActivity(new Intent(ModifyMerchartInfoActivity.this, LoginActivity.class));
	                    } else {
                            BaseUtil.showToast(ModifyMerchartInfoActivity.this, jsonObject.getString("message"));
                            handler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                    	showMsg("验证码请求失败，请稍后重试"); 
                         handler.sendEmptyMessage(3);
                    }
                }
            });
    }
    
    // 获取新手机验证码
    private void getVerification() {
        if (TextUtils.isEmpty(mMobile.getText().toString())) {
            showMsg("请输入手机号!");
        } else if (mMobile.getText().toString().length() !=11) {
            showMsg("不正确的手机号码");
        }	else {
        	// doInBackground makes the blocking URLClientUtil call off the UI thread;
        	// onPostExecute runs on the UI thread, where the toasts and Handler messages are safe
        	// to use.
        	new AsyncTask<Void, Void, String>() {
        		//获取验证码
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> param = new HashMap<String, String>();
		        	param.put("operate", "GET");
		        	param.put("request_content", "get_mobile_captcha");
		        	param.put("use_type", "0");
		    		param.put("mobile",mMobile.getText().toString());
		    		// The argument is evaluated before put, so the signature covers only the four
		    		// entries above and not the sign entry.
		    		param.put("sign", StringUtil.getSignString(param,""));
		    		String resultStr = URLClientUtil.AccessWebUtil(param,Constant.CommonsUrl);
		    		return resultStr;
				}
				
				@Override
				protected void onPostExecute(String resultStr) {
					try {
		    			JSONObject jsonObject = new JSONObject(resultStr);
		            	String code = jsonObject.getString("code");
		            	jsonObject.getString("message");
		            	if (code.equals("0")) {
		            		Toast.makeText(ModifyMerchartInfoActivity.this, "已发送", 1000).show();
						}else if(code.equals("90002")){
							 startActivity(new Intent(ModifyMerchartInfoActivity.this, LoginActivity.class));
                        } else {
		            		BaseUtil.showToast(ModifyMerchartInfoActivity.this, jsonObject.getString("message"));
		            		// Message 1 cancels the new-phone countdown and re-enables the button,
		            		// so the user can try again at once.
		            		handler.sendEmptyMessage(1);
						}
		    		} catch (Exception e) {
		    			handler.sendEmptyMessage(1);
					}
				}
        	}.execute();
            // Runs right after execute, so the countdown starts while the request is still in
            // flight.
            doCountdown();
        }
    }
    
    @Override
    public void onGeocodeSearched (GeocodeResult result, int rCode){
  	  // Only the first match is used; its LatLonPoint is turned into a string by concatenation,
  	  // and then the full profile is submitted with the new address and coordinate. On any failure
  	  // nothing is sent, but the address field keeps the new text.
  	  if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null&& result.getGeocodeAddressList().size() > 0) {
              GeocodeAddress address = result.getGeocodeAddressList().get(0);
              gpsLocation = address.getLatLonPoint()+"";
              Log.e("gpsLocation", gpsLocation);
              merchartChange();
            } else {
                  showMsg("未能在该地址查询到坐标，请重新输入地址");
             }
          } else {
                 showMsg("未能在该地址查询到坐标，请重新输入地址");
         }
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
        
    }
    //倒计时
    private void doCountdown() {
        // new Timer(true) runs on a daemon thread. TimerTask code cannot touch views, so each
        // one-second tick posts to the Handler, which does the decrement. Starting at 120, the
        // first tick shows "120"; after 120 ticks countdown is 0, and the next tick cancels the
        // task and sends 1.
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 需要做的事:发送消息  
                    if (countdown > 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        cancel();
                        handler.sendEmptyMessage(1);
                    }
                }
            };
        }
        timer.schedule(timerTask, 0, 1000);
    }
    //倒计时
    private void doCountdownCurrent() {
        // Same scheme as doCountdown for the current-phone button, using countdown_current and
        // messages 2 and 3.
        if (timerCurrent == null) {
            timerCurrent = new Timer(true);
        }
        if (timerTaskCurrent == null) {
            timerTaskCurrent = new TimerTask() {
                @Override
                public void run() {
                    // 需要做的事:发送消息  
                    if (countdown_current > 0) {
                        handler.sendEmptyMessage(2);
                    } else {
                        cancel();
                        handler.sendEmptyMessage(3);
                    }
                }
            };
        }
        timerCurrent.schedule(timerTaskCurrent, 0, 1000);
    }
    // 修改手机号
    private void modifMObile() {
    	 // Sends the new number, both verification codes and the technician id to
    	 // TechnicianServerUrl plus "/" plus that id; as in getVerification, the signature is
    	 // computed before sign is added to the map. Success only shows a toast and does not
    	 // change the cached MerchartBasicInfo.
    	 new AsyncTask<Void, Void, String>() {
         	LoadingDialog loadingDialog;
         	@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loadingDialog = new LoadingDialog(ModifyMerchartInfoActivity.this, R.style.dialogNeed, "提交中...");
		            loadingDialog.show();
				}
 				@Override
 				protected String doInBackground(Void... params) {
 					HashMap<String, String> param = new HashMap<String, String>();
 		        	param.put("operate", "PUT");
 		        	param.put("request_content", "modify_technician_mobile");
 		        	param.put("usercode", MApplication.getInstance().getUserCode());
 		    		param.put("new_mobile",mMobile.getText().toString());
 		    		param.put("technician_id", MApplication.getInstance().getTechnicianId());
 		    		param.put("old_mobile_captcha",mEditVerificationCurrent.getText().toString());
 		    		param.put("new_mobile_captcha",mVerification.getText().toString());
 		    		param.put("sign", StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));
 		    		String resultStr = URLClientUtil.AccessWebUtil(param,Constant.TechnicianServerUrl+"/"+MApplication.getInstance().getTechnicianId());
 		    		return resultStr;
 				}
 				
 				@Override
 				protected void onPostExecute(String resultStr) {
 					try {
 		    			JSONObject jsonObject = new JSONObject(resultStr);
 		            	String code = jsonObject.getString("code");
		            	if (code.equals("0")) {
		            		Toast.makeText(ModifyMerchartInfoActivity.this, "修改成功!", 1000).show();
						}else if(code.equals("90002")){
							 startActivity(new Intent(ModifyMerchartInfoActivity.this, LoginActivity.class));
                        } else {
		            		BaseUtil.showToast(ModifyMerchartInfoActivity.this, jsonObject.getString("message"));
						}
		            	// The dialog is closed on every result, including a parse failure, which
		            	// also shows a retry message.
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
     * Built with the default constructor on the main thread, so messages run on the UI thread.
     * Case 0 is a new-phone tick, 1 resets the new-phone button, 2 is a current-phone tick and 3
     * resets the current-phone button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message arg0) {
            super.handleMessage(arg0);
            switch (arg0.what) {
            case 0:
                mVerificate.setClickable(false);
                // Post-decrement: shows the current value and then lowers it, so the first tick
                // displays 120.
                mVerificate.setText(String.valueOf(countdown--));
                mVerificate.setBackgroundColor(getResources().getColor(R.color.grey_ligth));
                break;
            case 1:
                // Can also arrive from a failed request before the count ends; it cancels the
                // whole Timer and clears both references so doCountdown creates new ones.
                timer.cancel();
                timer = null;
                timerTask = null;
                mVerificate.setClickable(true);
                mVerificate.setText("获取验证码");
                mVerificate.setBackgroundDrawable(getResources().getDrawable(R.color.bg_main_color));
                countdown = 120;
                break;
            case 2:
                mTextVerificationCurrent.setClickable(false);
                mTextVerificationCurrent.setText(String.valueOf(countdown_current--));
                mTextVerificationCurrent.setBackgroundColor(getResources().getColor(R.color.grey_ligth));
                break;
            case 3:
                timerCurrent.cancel();
                timerCurrent = null;
                timerTaskCurrent = null;
                mTextVerificationCurrent.setClickable(true);
                mTextVerificationCurrent.setText("获取验证码");
                mTextVerificationCurrent.setBackgroundColor(getResources().getColor(R.color.bg_main_color));
                countdown_current = 120;
                break;
            default :
                break;
            }
        }
    };
    
    // 计算字符串长度, 中文长度为1, 英文长度为0.5
    private long calculateLength(CharSequence c) {
        // Characters with codes 1 to 126 count 0.5 and all others count 1, including 0, 127 and
        // each half of a surrogate pair. The total is rounded half up: "ab中" is 0.5+0.5+1 = 2, and
        // "abc" is 1.5, which rounds to 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
    
    private void setLeftCount() {
        // Shows how many units are left out of MAX_COUNT.
        mFeedbackNum.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    private long getInputCount() {
        return calculateLength(mFeedback.getText().toString());
    }
    
    // 输入监听
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Cursor positions after the edit; the trimming loop deletes backwards from here.
        private int editStart;
        private int editEnd;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mFeedback.getSelectionStart();
            editEnd = mFeedback.getSelectionEnd();
            // The listener is removed while s is changed so that delete does not call
            // afterTextChanged again; it is added back afterwards.
            mFeedback.removeTextChangedListener(mTextWatcher);
            // Removes one character before the cursor per pass until the rounded length fits.
            // Example: at 200 units, typing "ab" gives 201; deleting "b" leaves 200.5, which
            // rounds to 201; deleting "a" leaves 200.
            while (calculateLength(s.toString()) > MAX_COUNT) { 
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor back where the trimmed text now ends.
            mFeedback.setSelection(editStart);
            mFeedback.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }
    };
    /**
     * Short toast shown in this activity's context.
     */
    private void showMsg(String msg) {
        Toast.makeText(ModifyMerchartInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
}
