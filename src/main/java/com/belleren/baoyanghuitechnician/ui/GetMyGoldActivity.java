/*
 * Lets a logged-in merchant withdraw their whole balance to one of their bank accounts, and browse
 * past withdrawals on the same screen. On creation, xUtils injects the annotated views and click
 * handlers, the title and balance are set from the "total_cash" intent extra, and merchant basic
 * info is loaded in the background. The user picks a payee account (fetched once and kept in
 * mBanks), requests an SMS code that starts a 120-second countdown run by a Timer and the handler,
 * enters a password through a dialog, then submits. The requests send name/value pairs to the
 * server, and the JSON replies count a "code" of "0" as success. The isShowRecords flag switches
 * between the form and the record list.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.belleren.baoyanghuitechnician.entity.FinancialInfo;
import com.belleren.baoyanghuitechnician.entity.MerchantBankAccounts;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.entity.WithdrawAmountRecord;
import com.belleren.baoyanghuitechnician.service.MerchartBasicService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.MyListDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * <p/>
 * 提现申请
 */
@ContentView(R.layout.activity_get_mygold)
public class GetMyGoldActivity extends Activity implements MyListDialog.ListOnItemSelectListener,
        MyListDialog.BtnOnClickListener {
    /**
     * Tapping this row opens the bank account picker, fetching the accounts first if they are not
     * yet loaded.
     */
    @ViewInject(R.id.category_layout)
    private RelativeLayout payCategoryLayout;
    /**
     * Holds the selected account number. If it is empty, no payee has been chosen, and both the
     * SMS-code request and submit stop at that check.
     */
    @ViewInject(R.id.accept_no_txt)
    private TextView acceptNoTxt;
    @ViewInject(R.id.account_name_txt)
    private TextView account_name_txt;
    @ViewInject(R.id.message_verify_edit)
    private EditText messageVerifyEdit;
    @ViewInject(R.id.password_edit)
    private EditText passwordEdit;
    @ViewInject(R.id.message_verify_btn)
    private Button verifyBtn;

    @ViewInject(R.id.bank_layout)
    private LinearLayout bankLayout;
    @ViewInject(R.id.bank_txt)
    private TextView bankTxt;
    @ViewInject(R.id.bank_zhi_txt)
    private TextView bankZhiTxt;
    /**
     * Title-bar button labelled "记录" that opens the record list. It is hidden while the list is
     * shown and shown again when the user goes back to the form.
     */
    @ViewInject(R.id.top_save_btn)
    private TextView recordTxt;
    /**
     * The withdrawal form. It is shown in turn with recordList, so only one of the two is visible
     * at a time.
     */
    @ViewInject(R.id.withdraw_amount_layout)
    private ScrollView withdrawLayout;
    @ViewInject(R.id.record_list)
    private XListView recordList;
    @ViewInject(R.id.account_txt)
    private TextView accountTxt;
    /**
     * Created on the first successful record load and reused afterwards.
     */
    private RecordAdapter mAdapter;
    private FinancialInfo mFinancialInfo;
    private String captcha = " ";
    /**
     * True while the record list is on screen. Both back paths then return to the form instead of
     * finishing the activity.
     */
    private boolean isShowRecords = false;
    /**
     * Stays null until the first account fetch succeeds, so a failed fetch is retried on the next
     * tap. Its order matches the picker rows, so a picker position indexes it directly.
     */
    private List<MerchantBankAccounts> mBanks;
    /**
     * Rebuilt each time the picker is opened.
     */
    MyListDialog listDialog;
    MyListDialog myPayDialog;

    private int accountType = 1;

    /**
     * Page number and page size sent with every record request.
     */
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Total record count reported by the server. It is compared with records.size() to decide
     * whether load-more is offered.
     */
    private int maxSize;
    /**
     * Null until the first successful fetch. After that the same list instance is refilled, so the
     * adapter's reference to it stays valid.
     */
    private List<WithdrawAmountRecord> records;

    //计时器
    private int countdown = 120;
    /**
     * Created on demand in doCountdown and set back to null when the countdown ends, so the next
     * code request builds a fresh timer.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Created on the main thread, so the timer thread posts here to touch the button. Message 0 is
     * one countdown tick and message 1 resets the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                verifyBtn.setClickable(false);
                // Shows the current value, then decrements it. The first tick therefore shows 120,
                // and later ticks show 119, 118 and so on.
                verifyBtn.setText(countdown-- + "");
                verifyBtn.setBackgroundColor(getResources().getColor(R.color.grey_ligth));
                break;
            case 1:
                // Message 1 is also posted when a code request fails. This stops the countdown
                // early, makes the button clickable again and restores 120 for the next request.
                timer.cancel();
                timer = null;
                timerTask = null;
                verifyBtn.setClickable(true);
                verifyBtn.setText("获取验证码");
                verifyBtn.setBackgroundColor(getResources().getColor(R.color.bg_main_color));
                countdown = 120;
                break;

            }
        }
    };
    String merchantPhone = "";

    /**
     * Opens ModifyMerchartInfoActivity with the extra "merchart" set to "手机" (phone).
     */
    @OnClick(R.id.phone_tip_txt)
    public void tipModifPhone(View v) {
        String merchart = "手机";
        Intent intent = new Intent(this, ModifyMerchartInfoActivity.class);
        intent.putExtra("merchart", merchart);
        startActivity(intent);
    }

    /**
     * Does the same as onBackPressed: from the record list it returns to the form, otherwise it
     * finishes the activity.
     */
    @OnClick(R.id.cancel_btn)
    public void back(View v) {
        if (isShowRecords) {
            isShowRecords = false;
            withdrawLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
            recordTxt.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title1_txt)).setText("提现申请");
        } else {
            finish();
        }
    }

    /**
     * Needs a payee first. The countdown starts at once without waiting for the server; a failed
     * reply resets it through handler message 1.
     */
    @OnClick(R.id.message_verify_btn)
    public void getMessage(View v) {
        if (TextUtils.isEmpty(acceptNoTxt.getText().toString())) {
            BaseUtil.showToast(GetMyGoldActivity.this, "收款方未选择");
        } else {
            getVerifyCode();
            doCountdown();
        }

    }

    /**
     * Checks run in order: payee chosen, then balance above zero, then password filled. The amount
     * withdrawn is the whole balance from the intent, not a value the user types.
     */
    @OnClick(R.id.affirm_btn)
    public void submit(View v) {
        String payeeAccount = acceptNoTxt.getText().toString();
        String payeeName = account_name_txt.getText().toString();
        String openBank = bankTxt.getText().toString();
        String openBankBranch = bankZhiTxt.getText().toString();
        if (TextUtils.isEmpty(payeeAccount)) {
            BaseUtil.showToast(GetMyGoldActivity.this, "收款方未选择");

        } else {

            // Double.valueOf throws if the extra is missing or not numeric.
            double totalCash = Double.valueOf(getIntent().getStringExtra("total_cash"));  //获取总金额

            if (totalCash <= 0) {

                BaseUtil.showToast(GetMyGoldActivity.this, "余额不足提现");
            } else {
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    BaseUtil.showToast(GetMyGoldActivity.this, "密码未填写");

                } else {

                    // Account type 0 is sent. The amount is the double turned into text, so a
                    // balance of 50 is sent as "50.0".
                    submit(0, payeeAccount, totalCash + "", openBank, openBankBranch, payeeName, password);

                }
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        getMerchantBaseInfo();
    }

    /**
     * Fetches the records again each time it is called, so a withdrawal just submitted shows up in
     * the list.
     */
    private void showRecord() {
        isShowRecords = true;
        withdrawLayout.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);
        recordTxt.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title1_txt)).setText("提现记录");
        getRecords();
    }

    /**
     * The balance extra is shown with "元" appended, so "88.50" appears as "88.50元".
     * Pull-to-refresh is turned off; load-more is switched on or off later by loadListView.
     */
    private void initView() {
        findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title1_txt)).setText("提现申请");

        String totalcash = getIntent().getStringExtra("total_cash");
        accountTxt.setText(totalcash + "元");
        recordTxt.setText("记录");
        recordTxt.setVisibility(View.VISIBLE);
        recordTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRecord();
            }
        });
        payCategoryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap fetches the accounts, and a successful fetch opens the picker
                // itself. Later taps use the cached list.
                if (mBanks == null) {
                    getBandkAccount();

                } else {
                    updateBankView();
                }

            }
        });
        // Tapping the password field opens the pay dialog. dialog_ok later writes the entered
        // password into this field.
        passwordEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPayDialog();
            }
        });
        recordList.setPullRefreshEnable(false);
        recordList.setFooterDividersEnabled(false);

    }

    /**
     * Builds one map per account under the key "itemName", showing the owner and the number
     * separated by two spaces. If the list is empty, a toast is shown instead of the picker.
     */
    private void updateBankView() {
        if (mBanks.size() != 0) {
            List<Object> dataList = new ArrayList<>();
            for (int i = 0; i < mBanks.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("itemName", (mBanks.get(i).getAccountOwner() + "  " + mBanks.get(i).getAccountNo()));
                dataList.add(map);
            }
            listDialog = new MyListDialog(this, 100);
            listDialog.setConfig("银行账户信息", dataList);
            listDialog.setItemListener(this);
            listDialog.show();
        } else {
            BaseUtil.showToast(GetMyGoldActivity.this, "您的账号还没添加银行账号");
        }
    }

    /**
     * Reuses an existing timer and task if present, and schedules the task to start at once and
     * repeat every 1000 ms.
     */
    private void doCountdown() {
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // When countdown reaches 0, the task cancels itself and posts message 1. The
                    // handler then cancels the timer and clears both fields.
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

    /**
     * The sign is computed over the pairs before it is added, so it is not part of its own input.
     * The captcha is read from its field at the moment of the call.
     */
    private void submit(int account_type, String payee_account, String withdraw_amount, String open_bank,
                        String open_bank_branch, String payee_name, String password) {
        List<NameValuePair> valuePairs = new ArrayList<>();
        valuePairs.add(new BasicNameValuePair("operate", "POST"));
        valuePairs.add(new BasicNameValuePair("request_content", "withdraw_deposit"));
        valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        valuePairs.add(new BasicNameValuePair("account_type", account_type + ""));
        valuePairs.add(new BasicNameValuePair("payee_account", payee_account));
        valuePairs.add(new BasicNameValuePair("withdraw_amount", withdraw_amount));
        valuePairs.add(new BasicNameValuePair("open_bank", open_bank));
        valuePairs.add(new BasicNameValuePair("open_bank_branch", open_bank_branch));
        valuePairs.add(new BasicNameValuePair("payee_name", payee_name));
        valuePairs.add(new BasicNameValuePair("captcha", messageVerifyEdit.getText().toString()));
        valuePairs.add(new BasicNameValuePair("password", password));

        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        // The pairs and their signature go into the POST body together.
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl, params, new RequestCallBack<String>() {
            // Created in onStart, so the failure and success callbacks rely on onStart having run
            // first.
            LoadingDialog loadingDialog;

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = new LoadingDialog(GetMyGoldActivity.this, R.style.dialogNeed, "提交中...");
                loadingDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingDialog.dismiss();
                BaseUtil.showToast(GetMyGoldActivity.this, "请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("----------------提交提现", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // "0" shows a toast and switches to the record list, "90002" opens
                    // LoginActivity, and any other code shows the server's message.
                    if (code.equals("0")) {
                        BaseUtil.showToast(GetMyGoldActivity.this, "提交提现成功");
                        showRecord();
                    } else if (code.equals("90002")){
                        startActivity(new Intent(GetMyGoldActivity.this,LoginActivity.class));
                    }else {
                        BaseUtil.showToast(GetMyGoldActivity.this, jsonObject.getString("message"));
                    }

                    // The loading dialog is closed for every JSON outcome, and in the catch block
                    // when parsing fails.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    Log.d("------", e.toString());
                }

            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getVerifyCode() {
        // Asks for "get_current_mobile_captcha" with use_type "0". The user is identified by
        // user_id rather than merchant_id, and no phone number is part of the request.
        List<NameValuePair> valuePairs = new ArrayList<>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("request_content", "get_current_mobile_captcha"));
        valuePairs.add(new BasicNameValuePair("use_type", "0"));
        valuePairs.add(new BasicNameValuePair("user_id", MApplication.getInstance().getTechnicianId()));
        valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CommonsUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Ends the running countdown so the user can ask for a code again.
                handler.sendEmptyMessage(1);
                BaseUtil.showToast(GetMyGoldActivity.this, "请检查网络");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("----------------get verifycode", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // Any code other than "0", or a reply that cannot be parsed, shows a message
                    // and resets the countdown.
                    if (code.equals("0")) {

                        BaseUtil.showToast(GetMyGoldActivity.this, "已发送");

                    } else {
                        BaseUtil.showToast(GetMyGoldActivity.this, message);
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    BaseUtil.showToast(GetMyGoldActivity.this, "验证码请求失败，请稍后重试");
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    /**
     * Mirrors back(): while records are shown, it restores the form, title and record button
     * instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (isShowRecords) {
            isShowRecords = false;
            withdrawLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
            recordTxt.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title1_txt)).setText("提现申请");
        } else {

            finish();
            super.onBackPressed();
        }
    }

    /**
     * Returns true while fewer rows are loaded than the total. For example, a total of 45 with 20
     * loaded enables load-more, and 45 of 45 disables it. It is only called after records has been
     * filled.
     */
    private boolean hasFootView() {
        boolean hasFootView = false;
        if (records.size() < maxSize) {
            hasFootView = true;
        }
        return hasFootView;
    }

    /**
     * Request parameters come from MerchantBankAccounts.getApiParamsOfBankAccount(). On "0",
     * resultData is parsed into mBanks and the picker opens right away.
     */
    private void getBandkAccount() {

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantBankAccountUrl, MerchantBankAccounts.getApiParamsOfBankAccount(),
                new RequestCallBack<String>() {
                    LoadingDialog loadingDialog;

                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingDialog = new LoadingDialog(GetMyGoldActivity.this, R.style.dialogNeed, "获取中...");
                        loadingDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        loadingDialog.dismiss();
                        BaseUtil.showToast(GetMyGoldActivity.this, "请检查网络");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("----------------商家银行账户信息", responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            if (code.equals("0")) {
                                JSONObject resultData = jsonObject.getJSONObject("resultData");
                                mBanks = MerchantBankAccounts.jsonToObjs(resultData);
                                updateBankView();
                            } else {
                                BaseUtil.showToast(GetMyGoldActivity.this, message);
                            }

                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            Log.d("------", e.toString());
                        }

                    }
                });
    }

    /**
     * Builds the dialog once and reuses it. Its config and click listener are set again before
     * each show.
     */
    public void showPayDialog() {

        if (myPayDialog == null) {
            myPayDialog = new MyListDialog(this, R.layout.dialog_pay, 0);
        }
        myPayDialog.setConfig("tixian");
        myPayDialog.setClickListener(this);
        myPayDialog.show();
    }

    /**
     * Copies the chosen account's bank, branch, number and owner into the four text views that
     * submit reads.
     */
    @Override
    public void onItemClick(int pos) {
        bankTxt.setText(mBanks.get(pos).getOpeningBank());
        bankZhiTxt.setText(mBanks.get(pos).getOpeningBankBranch());
        acceptNoTxt.setText(mBanks.get(pos).getAccountNo());
        account_name_txt.setText(mBanks.get(pos).getAccountOwner());
    }

    /**
     * Needed by the dialog listener interface; nothing happens here.
     */
    @Override
    public void keepCity(View v) {

    }

    /**
     * Needed by the dialog listener interface; nothing happens here.
     */
    @Override
    public void switchingCity(View v) {

    }

    /**
     * Moves the password entered in the dialog into passwordEdit, where submit reads it.
     */
    @Override
    public void dialog_ok(View v, String psd, MyListDialog dialog) {
        passwordEdit.setText(psd);
        dialog.dismiss();//关闭对话框
    }

    /**
     * Runs on an AsyncTask: the network call runs in doInBackground, and the dialog and result
     * handling run on the main thread. The technician id is passed as the second argument to the
     * sign helper, where the other requests here pass "". The id is also appended to the URL.
     */
    private void getMerchantBaseInfo() {
        new AsyncTask<Void, Void, String>() {
            LoadingDialog loadingDialog;

            @Override
            protected void onPreExecute() {
                loadingDialog = new LoadingDialog(GetMyGoldActivity.this, R.style.dialogNeed, "获取中...");
                loadingDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<>();
                param.put("operate", "GET");
                param.put("request_content", "get_merchant_basic_info");
                param.put("merchant_id", MApplication.getInstance().getTechnicianId());
                param.put("usercode", MApplication.getInstance().getUserCode());
                param.put("sign",
                        StringUtil.getSignString(param, MApplication.getInstance().getTechnicianId()));

                String resultStr = URLClientUtil.AccessWebUtil(param, Constant.MerchantsServerUrl + "/"
                        + MApplication.getInstance().getTechnicianId());
                return resultStr;
            }

            @Override
            protected void onPostExecute(String resultStr) {

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        // After resultData is handed to JsonToMerchart, the mobile number is read
                        // from the application's merchant info into merchantPhone.
                        MerchartBasicService.JsonToMerchart(resultData);

                        MerchartBasicInfo storeInfo = MApplication.getInstance().getMerchartInfo();
                        merchantPhone = storeInfo.getMobile();
                        BaseUtil.log("get merchant baseinfo of mobile", merchantPhone);

                    } else {
                        BaseUtil.showToast(GetMyGoldActivity.this, message);
                    }
                    // A null or non-JSON result makes the JSONObject constructor throw, and the
                    // catch below then closes the dialog.
                    loadingDialog.cancel();

                } catch (Exception e) {
                    loadingDialog.cancel();
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * No loading dialog is shown here; failures only show a toast or a log line.
     */
    private void getRecords() {
        List<NameValuePair> valuePairs = new ArrayList<>();
        valuePairs.add(new BasicNameValuePair("operate", "GET"));
        valuePairs.add(new BasicNameValuePair("request_content", "get_withdraw_records"));
        valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
        valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
        valuePairs.add(new BasicNameValuePair("current_page_num", currentPage + ""));
        valuePairs.add(new BasicNameValuePair("page_size", pageSize + ""));
        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                BaseUtil.showToast(GetMyGoldActivity.this, "请检查网络");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("----------------提现记录", responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        // Stored before the rows are parsed, so hasFootView compares against the
                        // latest total.
                        maxSize = resultData.getInt("total");
                        // The first response creates records; later ones replace its rows, so a
                        // withdrawal just made shows when the records are opened again.
                        if (records == null) {
                            records = WithdrawAmountRecord.jsonToWithdrawAmountRecords(resultData);

                        } else {
                            records.clear();
                            records.addAll(WithdrawAmountRecord.jsonToWithdrawAmountRecords(resultData));
                        }
                        loadListView();

                    } else {
                        BaseUtil.showToast(GetMyGoldActivity.this, message);
                    }
                } catch (Exception e) {
                    Log.d("------", e.toString());
                }

            }
        });
    }

    /**
     * stopLoadMore clears any load-more footer state before the footer is enabled or disabled for
     * the new counts.
     */
    private void loadListView() {
        recordList.stopLoadMore();
        recordList.setPullLoadEnable(hasFootView());
        // The adapter is made once and pointed at records. Later calls pass the same list again
        // and notify the view to redraw.
        if (mAdapter == null) {
            mAdapter = new RecordAdapter(this);
            mAdapter.setDataList(records);
            recordList.setAdapter(mAdapter);
        } else {
            mAdapter.setDataList(records);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * setDataList must be called before the list asks for getCount, since dataList starts null.
     * Every item id is 0.
     */
    class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WithdrawAmountRecord> dataList;
        @SuppressWarnings("unused")
        private Context mContext;

        public RecordAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setDataList(List<WithdrawAmountRecord> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the view's tag, so findViewById runs
         * only once for each inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_withdraw_records_item, null);
                holder.statusTxt = (TextView) convertView.findViewById(R.id.status_txt);
                holder.cashTxt = (TextView) convertView.findViewById(R.id.cash_txt);
                holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String statusString = "";
            // Status 0 to 3 map to 申请中, 已完成, 已取消 and 已拒绝 (pending, completed, cancelled,
            // rejected). Any other value leaves the label empty.
            switch (dataList.get(position).getStatus()) {
            case 0:
                statusString = "申请中";
                break;
            case 1:
                statusString = "已完成";
                break;
            case 2:
                statusString = "已取消";
                break;
            case 3:
                statusString = "已拒绝";
                break;

            }
            holder.statusTxt.setText(statusString);
            String cash = dataList.get(position).getWithdrawAmount();
            // Shows two decimals, so "12.5" appears as "12.50". A non-numeric amount makes
            // Float.valueOf throw.
            holder.cashTxt.setText(String.format("%.2f", Float.valueOf(cash)));
            holder.timeTxt.setText(dataList.get(position).getCreatedAt());

            return convertView;
        }

        /**
         * Holds the three text views of one row, found once when the row is inflated.
         */
        class ViewHolder {
            TextView statusTxt, cashTxt, timeTxt;

        }
    }
}
