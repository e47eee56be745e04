/*
 * Shows a technician's financial summary: onCreate injects views and click handlers, sets up the
 * header, then POSTs to the financial server URL. The request callback shows a loading dialog on
 * start. On code "0" it parses resultData into mFinancialInfo and calls loadDataView, which adds a
 * chart and fills four amount fields. Code "90002" opens the login screen, other codes toast the
 * server message, and network or parse failures toast a network message. The header's detail
 * button and the monthly service row both open the detail screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.FinancialInfo;
import com.belleren.baoyanghuitechnician.ui.widget.HomeDiagram;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.text.DecimalFormat;

import org.json.JSONObject;

/***
 * 财务界面
 * 
 */
@ContentView(R.layout.activity_financial)
public class FinancialActivity extends Activity implements View.OnClickListener {

	/**
	 * These fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.linear)
	private RelativeLayout mDiagramLayout;
	@ViewInject(R.id.total_txt)
	private TextView mTotalTxt;
	@ViewInject(R.id.month_total_txt)
	private TextView mMonthTotalTxt;
	@ViewInject(R.id.month_coupon_txt)
	private TextView mMonthCouponTxt;
	@ViewInject(R.id.month_service_txt)
	private TextView mMonthServiceTxt;

	/**
	 * Assigned only after a successful response, and loadDataView reads it, so loadDataView must
	 * not run before that.
	 */
	private FinancialInfo mFinancialInfo;

	@OnClick(R.id.month_service_layout)
	public void doDetail(View v) {
		// Passes no extras, so the detail screen starts on the current month on its own.
		startActivity(new Intent(this, FinancialDetailActivity.class));
	}

	@OnClick(R.id.back_ll)
	public void back(View v) {
		finish();
	}

	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view from @ContentView and binds the annotated fields and handlers;
		// initView reads mSaveLayout, so this must come first.
		ViewUtils.inject(this);
		initView();
		getFinancialInfo();
	}

	private void initView() {
		// Reuses the header save area as the detail button, and its clicks reach doDetail through
		// onClick.
		mSaveLayout.setVisibility(View.VISIBLE);
		mSaveLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.title1_txt)).setText("财务");
		((TextView) findViewById(R.id.top_save_btn)).setText("明细");
		findViewById(R.id.back_ll).setVisibility(View.GONE);
	}

	/**
	 * 加载图表
	 */
	private void loadDataView() {
		// addView appends, so each call adds another HomeDiagram alongside any earlier one.
		mDiagramLayout = (RelativeLayout) findViewById(R.id.linear);
		mDiagramLayout.addView(new HomeDiagram(this, mFinancialInfo
				.getMonthlyAmountList(), BaseUtil.getNowMonth()));
		// Pattern "0.00" always prints two decimals, e.g. 1234.5 becomes "1234.50" and 0.456
		// becomes "0.46".
		DecimalFormat df = new DecimalFormat("0.00");
		mTotalTxt.setText(df.format(mFinancialInfo.getTotaAmount()));
		mMonthTotalTxt.setText(df.format(mFinancialInfo.getMonthTotalAmount()));
		mMonthCouponTxt.setText(df.format(mFinancialInfo
				.getMonthCouponAmount()));
		mMonthServiceTxt.setText(df.format(mFinancialInfo
				.getMonthServiceAmount()));
	}

	public double getRandom(int min, int max) {
		// Scales a value in [0,1) to [min,max) and rounds to a whole number, e.g. min 10, max 20,
		// random 0.57 gives 15.7 and then 16; rounding can yield max itself.
		return Math.round(Math.random() * (max - min) + min);
	}

	@Override
	public void onClick(View v) {
		// mSaveLayout is the only view given this listener.
		if (v == mSaveLayout) doDetail(v);
	}

	private void getFinancialInfo() {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl,
				FinancialInfo.getApiParamsOfFinancial(),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created here, so onFailure and onSuccess depend on onStart
						// having run first.
						loadingDialog = new LoadingDialog(FinancialActivity.this,
								R.style.dialogNeed, "获取中...");
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(FinancialActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------getFinancialInfo",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");// 返回码
							// getString throws if "message" is missing, which sends even a code
							// "0" reply to the catch block.
							String message = jsonObject.getString("message");// 返回信息

							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								mFinancialInfo = FinancialInfo
										.jsonToFinanInfo(resultData);
								loadDataView();
							}else if (code.equals("90002")) {
								// This activity stays open underneath the login screen.
								startActivity(new Intent(FinancialActivity.this,LoginActivity.class));
							} else {
								BaseUtil.showToast(FinancialActivity.this,jsonObject.getString("message"));
							}
							// Reached after each of the three branches, and the catch block
							// dismisses for parse errors.
							loadingDialog.dismiss();
						} catch (Exception e) {
							// Any JSON error, a missing key or a failure in loadDataView ends here
							// and shows the same toast as a network failure.
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
							BaseUtil.showToast(FinancialActivity.this,
									"网络断开,请检查网络");
						}
					}
				});
	}

}
