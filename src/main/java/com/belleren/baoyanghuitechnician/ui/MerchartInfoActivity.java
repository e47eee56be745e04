/*
 * Shows one merchant's basic information and lets the user act on its authorization or cooperation
 * status, with the mode chosen by extras from the launching Intent. onCreate injects the views,
 * then initView reads the extras and sets which rows and buttons show, then loadData fetches the
 * merchant details in the background and fills the labels through initViewData. Button clicks post
 * to the cooperation endpoint: submit goes to addMerchart when the "add" extra is set and
 * otherwise to request with a value picked by Tag, while the agree and cancel buttons call request
 * directly. Each network path shows a loading dialog, treats code "0" as success and "90002" as a
 * cue to open the login screen, and shows any other code's server message in a toast.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.service.MerchartBasicService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_merchart_info)
public class MerchartInfoActivity extends Activity {

    @ViewInject(R.id.contact_title)
    private TextView title;

    @ViewInject(R.id.tv_company_name)
    private TextView companyName;
    @ViewInject(R.id.tv_place_name)
    private TextView placeName;
    @ViewInject(R.id.tv_zone_place)
    private TextView zonePlace;
    @ViewInject(R.id.tv_place_address)
    private TextView placeAddress;
    @ViewInject(R.id.tv_time_start)
    private TextView timeStart;
    @ViewInject(R.id.tv_place_people)
    private TextView linkMan;
    @ViewInject(R.id.tv_contact_email)
    private TextView email;
    @ViewInject(R.id.tv_telphone)
    private TextView officePhone;
    @ViewInject(R.id.tv_mobilephone)
    private TextView mobile;
    @ViewInject(R.id.tv_operate_profile)
    private TextView introduction;
    @ViewInject(R.id.tv_operate_item)
    private TextView bussniseItem;
    @ViewInject(R.id.tv_brand_name)
    private TextView brandName;

    @ViewInject(R.id.btn_submit)
    private Button submit;
    @ViewInject(R.id.btn_cancel)
    private Button cancel;
    @ViewInject(R.id.btn_agree)
    private Button agree;
    @ViewInject(R.id.ll_agree)
    private LinearLayout agreeOrCancel;

    /**
     * Merchant whose details loadData fetches; it is sent as a request parameter, passed as the
     * signing call's second argument and appended to the merchants URL.
     */
    private String merchantId;
    /**
     * Selects the layout mode in initView and the value submit sends; any value other than the
     * ones tested there leaves the inflated layout unchanged.
     */
    private String Tag;//接收权限标识
    private String placeId;
    /**
     * Sent as merchant_place_coop_id by request, which also passes it to the signing call and
     * appends it to the cooperation URL.
     */
    private String id;//合作商家id
    /**
     * Only the exact value "add" makes submit add a cooperation instead of changing authorization,
     * and it wins over Tag.
     */
    private String add;//点击     添加商家 加入
    private String merchantPlaceCoopId;
    /**
     * Dialog for the initial load only; request and addMerchart each keep their own dialog inside
     * their callback.
     */
    private LoadingDialog myDialog;
    @OnClick(R.id.back)
    private void back(View view) {
        this.finish();
    }

    @OnClick(R.id.btn_submit)
    private void submit(View view) {

        // The add check runs first, so an "add" screen never sends an authorization change. With
        // no add extra and Tag "unauthorized", "合作商家" or absent, a click here does nothing.
        if ("add".equals(add)){
            addMerchart();
        }else if ("authorized".equals(Tag)) {
            request("1");
        } else if ("unrequest".equals(Tag)) {
            request("2");
        }
    }

    /**
     * This pair is shown only for Tag "unauthorized" and sends "2" and "1", the same values the
     * submit button sends under "unrequest" and "authorized".
     */
    @OnClick(R.id.btn_agree)
    private void agree(View view) {
        request("2");
    }

    @OnClick(R.id.btn_cancel)
    private void cancle(View view) {
        request("1");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which writes to the injected title and buttons;
        // without it those fields are null.
        ViewUtils.inject(this);
        initView();
        // Loading starts for every mode, including those that hide most rows, so hidden labels are
        // still filled.
        loadData();
    }

    private void initView() {
        title.setText("商家信息");

        merchantId = getIntent().getStringExtra("merchantId");
        Tag = getIntent().getStringExtra("Tag");

        placeId = getIntent().getStringExtra("placeId");
        id = getIntent().getStringExtra("id");
        add =getIntent().getStringExtra("add");

        // Tag is matched against fixed strings; an unknown value changes nothing.
        if (!TextUtils.isEmpty(Tag)) {

            // Authorized mode keeps every row, shows btn_view and turns submit into the "取消授权"
            // button, which sends "1".
            if (Tag.equals("authorized")) {
                findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                submit.setText("取消授权");

            } else if (Tag.equals("unrequest")) {
                // 隐藏部分信息
                findViewById(R.id.rl_time_start).setVisibility(View.GONE);
                findViewById(R.id.rl_place_people).setVisibility(View.GONE);
                findViewById(R.id.rl_contact_email).setVisibility(View.GONE);
                findViewById(R.id.rl_telphone).setVisibility(View.GONE);
                findViewById(R.id.rl_mobilephone).setVisibility(View.GONE);
                findViewById(R.id.rl_operate_profile).setVisibility(View.GONE);
                findViewById(R.id.rl_operate_item).setVisibility(View.GONE);
                findViewById(R.id.rl_brand_name).setVisibility(View.GONE);

                // The labels for company, place name, zone and address are not hidden here, so
                // only those stay visible in this mode.
                findViewById(R.id.view_place).setVisibility(View.GONE);
                findViewById(R.id.view_contact).setVisibility(View.GONE);
                findViewById(R.id.view_telpone).setVisibility(View.GONE);
                findViewById(R.id.view_mobile).setVisibility(View.GONE);
                findViewById(R.id.view_operate).setVisibility(View.GONE);
                findViewById(R.id.view_operate_item).setVisibility(View.GONE);
                findViewById(R.id.view_brand).setVisibility(View.GONE);

                findViewById(R.id.btn_view).setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                // Submit under this mode sends "2".
                submit.setText("同意授权");

            } else if (Tag.equals("unauthorized")) {
                // Unauthorized mode shows the separate agree and cancel layout instead of the
                // submit button.
                agreeOrCancel.setVisibility(View.VISIBLE);
            }

        }
        // Runs outside the empty check; the literal comes first, so a null Tag just fails the
        // test. It hides the same rows as "unrequest" but shows no action button.
        if ("合作商家".equals(Tag)){
            // 隐藏部分信息
            findViewById(R.id.rl_time_start).setVisibility(View.GONE);
            findViewById(R.id.rl_place_people).setVisibility(View.GONE);
            findViewById(R.id.rl_contact_email).setVisibility(View.GONE);
            findViewById(R.id.rl_telphone).setVisibility(View.GONE);
            findViewById(R.id.rl_mobilephone).setVisibility(View.GONE);
            findViewById(R.id.rl_operate_profile).setVisibility(View.GONE);
            findViewById(R.id.rl_operate_item).setVisibility(View.GONE);
            findViewById(R.id.rl_brand_name).setVisibility(View.GONE);

            findViewById(R.id.view_place).setVisibility(View.GONE);
            findViewById(R.id.view_contact).setVisibility(View.GONE);
            findViewById(R.id.view_telpone).setVisibility(View.GONE);
            findViewById(R.id.view_mobile).setVisibility(View.GONE);
            findViewById(R.id.view_operate).setVisibility(View.GONE);
            findViewById(R.id.view_operate_item).setVisibility(View.GONE);
            findViewById(R.id.view_brand).setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // Shown before the task starts and closed in onPostExecute on every path, including the
        // exception path.
        myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
        myDialog.show();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The signature is computed from the map after the four entries above are in it,
                // so sign must be added last.
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("operate", "GET");
                param.put("request_content", "get_merchant_basic_info");
                param.put("merchant_id", merchantId);
                param.put("usercode", MApplication.getInstance().getUserCode());
                param.put("sign", StringUtil.getSignString(param, merchantId));
                // Runs on a worker thread; the raw string is handed to onPostExecute on the UI
                // thread for parsing.
                String resultStr = URLClientUtil.AccessWebUtil(param, Constant.MerchantsServerUrl + "/"
                        + merchantId);
                return resultStr;
            }

            @Override
            protected void onPostExecute(String resultStr) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String code = jsonObject.getString("code");
                    // Reading message here means a response without that key fails into the catch
                    // block even when code is "0".
                    jsonObject.getString("message");
                    if (code.equals("0")) {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        System.out.println(resultData);
                        // resultData is not passed on; initViewData reads the merchant info from
                        // MApplication instead, so it shows what that object holds after this
                        // call.
                        MerchartBasicService.JsonToMerchart(resultData);
                        initViewData();
                    } else if (code.equals("90002")) {
                        // Login is opened over this screen, which stays open underneath; the
                        // dialog is still closed below.
                        startActivity(new Intent(MerchartInfoActivity.this,LoginActivity.class));
                    } else {
                        BaseUtil.showToast(MerchartInfoActivity.this, jsonObject.getString("message"));
                    }
                    // cancel runs any cancel listener and dismisses; the extra dismiss is harmless
                    // on a closed dialog.
                    myDialog.cancel();
                    myDialog.dismiss();

                } catch (Exception e) {
                    // A result that is not a JSON object with "code" lands here. The dialog is
                    // closed and the failure shown.
                    e.printStackTrace();
                    myDialog.dismiss();
                    showMsg("网络异常，请稍后再试");
                }
            }
        }.execute();
    }

    private void initViewData() {
        // 加载数据
        MerchartBasicInfo storeInfo = MApplication.getInstance().getMerchartInfo();
        // Each getter's value goes straight into its label, so a null field shows as empty text.
        companyName.setText(storeInfo.getCorporationName());
        placeName.setText(storeInfo.getPlaceName());
        zonePlace.setText(storeInfo.getCity());
        placeAddress.setText(storeInfo.getAddress());
        timeStart.setText(storeInfo.getBusinessHours());
        linkMan.setText(storeInfo.getLinkman());
        email.setText(storeInfo.getEmail());
        officePhone.setText(storeInfo.getOfficePhone());
        mobile.setText(storeInfo.getMobile());
        introduction.setText(storeInfo.getIntroduction());
        bussniseItem.setText(storeInfo.getBusinessItemName());
        brandName.setText(storeInfo.getCarBrands());
    }

    /**
     * Posts an authorization change for cooperation record id, with autorization "1" or "2" as
     * chosen by the caller; on code "0" a toast is shown and the activity finishes.
     */
    private void request(String autorization) {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "PUT"));
        valuePairs.add(new BasicNameValuePair("request_content", "place_requests_authorization"));
        // merchant_id here carries the technician id from MApplication, not the merchantId extra.
        valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        valuePairs.add(new BasicNameValuePair("merchant_place_coop_id", id));
        valuePairs.add(new BasicNameValuePair("autorization", autorization));

        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        // sign is computed over the six pairs above with id as the second argument, and added
        // after them.
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, id));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CooperateUrl + "/" + id, params,
                new RequestCallBack<String>() {

                    // Per-call dialog, created in onStart and dismissed in both onFailure and
                    // onSuccess.
                    LoadingDialog myDialog;

                    @Override
                    public void onStart() {
                        super.onStart();
                        myDialog = new LoadingDialog(MerchartInfoActivity.this, R.style.dialogNeed, "提交中...");
                        myDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        MerchartInfoActivity.this.showMsg("网络异常，请稍后再试");
                        myDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("----------------coop", responseInfo.result);

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            jsonObject.getString("message");
                            if (code.equals("0")) {
                                showMsg("已完成");
                                // finish only schedules the close, so the dismiss after the
                                // branches still runs.
                                finish();
                            } else if (code.equals("90002")) {
                                startActivity(new Intent(MerchartInfoActivity.this,LoginActivity.class));
                            } else {
                                BaseUtil.showToast(MerchartInfoActivity.this, jsonObject.getString("message"));
                            }
                            myDialog.dismiss();
                        } catch (Exception e) {
                            // A malformed body closes the dialog without any message to the user,
                            // unlike loadData, which shows a toast.
                            e.printStackTrace();
                            myDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 添加合作商家
     */
    private void addMerchart(){
        // Asks the server to add a cooperation for placeId under the technician's id; unlike
        // request, it posts to the base cooperation URL with no id suffix.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        valuePairs.add(new BasicNameValuePair("request_content", "add_place_coop"));
        valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        valuePairs.add(new BasicNameValuePair("place_ids", placeId));

        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        // The sign call gets no record id here, matching the URL, which carries none.
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CooperateUrl, params,
                new RequestCallBack<String>() {

                    LoadingDialog myDialog;

                    @Override
                    public void onStart() {
                        super.onStart();
                        myDialog = new LoadingDialog(MerchartInfoActivity.this, R.style.dialogNeed, "加载中...");
                        myDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        MerchartInfoActivity.this.showMsg("网络异常，请稍后再试");
                        myDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("----------------coop", responseInfo.result);

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            jsonObject.getString("message");
                            if (code.equals("0")) {
                                showMsg("添加成功");
                                // Success shows a toast and closes the screen; other codes keep it
                                // open with the submit button still available.
                                finish();
                            } else if (code.equals("90002")) {
                                startActivity(new Intent(MerchartInfoActivity.this,LoginActivity.class));
                            } else {
                                BaseUtil.showToast(MerchartInfoActivity.this, jsonObject.getString("message"));
                            }
                            myDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myDialog.dismiss();
                        }
                    }
                });
    }

    private void showMsg(String msg) {
        // Short toast tied to this activity, used for fixed local messages, while server messages
        // go through BaseUtil.showToast.
        Toast.makeText(MerchartInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

}
