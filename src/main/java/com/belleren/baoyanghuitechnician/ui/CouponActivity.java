/*
 * Shows the technician's coupons in two tabs, online and offline, each with its own list of rows
 * and its own server total, and pages through them with the list's load-more footer. Every load
 * goes through initData, whose callback files the parsed rows under the tab that was requested,
 * then points the single adapter at whichever tab is current. Tab clicks load a tab only when its
 * list is empty. A local broadcast with a "flag" extra empties both lists and reloads one tab from
 * page 1. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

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
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.CouponAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类介绍：优惠管理
 */
@ContentView(R.layout.activity_coupon)
public class CouponActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.offline_coupon_btn)
	// 线下优惠券
	private Button offline_coupon_btn;

	@ViewInject(R.id.online_coupon_btn)
	// 线上优惠券
	private Button online_coupon_btn;
	@ViewInject(R.id.coupon_listview)
	private XListView data_Listview; // ListView
	private CouponAdapter couponAdapter;
	private List<CouponInfo> ondataList = new ArrayList<CouponInfo>();
	private List<CouponInfo> offdataList = new ArrayList<CouponInfo>();

	/**
	 * Server totals per tab, compared with the held row counts to decide whether more pages exist.
	 */
	private int mTotalNumON, mTotalNumOFF;
	/**
	 * mCurrentPage is only recomputed in onLoadMore; tab switches and broadcasts always request
	 * page 1 directly.
	 */
	private int mPageSize = 20;
	private int mCurrentPage = 1;

	public static final int TAB_ON = 1; // 线上优惠券
	public static final int TAB_OFF = 2; // 线下优惠券

	private int TAB_STATUS = TAB_ON; // 当前tab状态标记变量 默认线上优惠券

	/**
	 * Action for broadcasts that ask this screen to reload; the receiver reads a "flag" extra of
	 * "on" or "off" to pick the tab.
	 */
	public static final String Update_CouponList = "com.belleren.baoyanghuitechnician.update_couponList";

	/**
	 * Set in onCreate and needed again in onDestroy to unregister the same receiver.
	 */
	public static LocalBroadcastManager mLocalBroadcastManager;

	@OnClick(R.id.back_btn)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initView();
		initData(true, 1, TAB_STATUS);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Update_CouponList);
		mLocalBroadcastManager.registerReceiver(updateReceiver, filter);
	}

	/**
	 * Both pull gestures start off; load-more is switched on later by the footer checks once a
	 * total is known.
	 */
	private void initView() {
		data_Listview.setPullLoadEnable(false);
		data_Listview.setPullRefreshEnable(false);
		data_Listview.setXListViewListener(this);
		data_Listview.setOnItemClickListener(CouponActivity.this);
		couponAdapter = new CouponAdapter(CouponActivity.this);
		// The adapter starts on the online list because TAB_STATUS defaults to the online tab.
		couponAdapter.setDataList(ondataList);
		data_Listview.setAdapter(couponAdapter);
	}

	/**
	 * isFirst only decides replace versus append; coupon_status picks both the server filter and
	 * the list the rows go into.
	 */
	private void initData(boolean isFirst, int currentPage, int coupon_status) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(
				HttpRequest.HttpMethod.POST,
				Constant.CouponServerUrl,
				CouponInfo.getApiParamsOfCoupon(currentPage, mPageSize,
						coupon_status), new RequestCallBack<String>() {
					// Created in onStart and dismissed on failure and on every success path,
					// including the catch.
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(CouponActivity.this,
								R.style.dialogNeed, "加载中...");
						loadingDialog.show();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(CouponActivity.this, "网络异常,请检查网络");
						data_Listview.stopLoadMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.d("--------get coupon---add by jdoe-----",
								responseInfo.result);
						try {

							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");

							// The value is discarded, but org.json's getString throws when the key
							// is missing, so a reply without "message" goes to the catch and only
							// the dialog is dismissed.
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								// A first load replaces the online list instead of appending, so
								// loading page 1 again does not duplicate rows. The offline tab's
								// first load arrives with isFirst false and appends page 1 to its
								// empty list.
								// The rows go to the tab they were asked for; the adapter and the
								// load-more footer keep showing the tab that is current now.
								if (isFirst) {// 线上优惠券标签页处理数据逻辑
									mTotalNumON = resultData.getInt("total");
									ondataList = CouponInfo
											.getCouponListByJosn(resultData);
								} else {
									if (coupon_status == TAB_ON) {
										mTotalNumON = resultData
												.getInt("total");
										ondataList.addAll(CouponInfo
												.getCouponListByJosn(resultData));
									} else {
										mTotalNumOFF = resultData
												.getInt("total");
										offdataList.addAll(CouponInfo
												.getCouponListByJosn(resultData));
									}
								}
								couponAdapter.setDataList(TAB_STATUS == TAB_ON ? ondataList : offdataList);
								couponAdapter.notifyDataSetChanged();
								if (TAB_STATUS == TAB_ON) hasFootViewOfON(); else hasFootViewOfOFF();
							} else if (code.equals("90002")) {
								// 跳转登录界面
								startActivity(new Intent(CouponActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(CouponActivity.this,
										jsonObject.getString("message"));
							}
							loadingDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
						}
					}
				});
	}

	@OnClick(R.id.online_coupon_btn)
	/**
	 * func:线上优惠券绑定点击事件
	 * @param v
	 */
	private void onlineCoupon(View v) {
		// Swaps the pressed drawable and white text onto the online tab and restores the offline
		// tab's default look.
		online_coupon_btn
				.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);// 给线上按钮添加选中背景
		offline_coupon_btn
				.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);// 给线下按钮添加默认背景
		online_coupon_btn.setTextColor(getResources()
				.getColor(R.color.white));// 更新线上按钮字体颜色
		offline_coupon_btn.setTextColor(getResources().getColor(
				R.color.bg_main_color));// 更新线下按钮字体颜色
		// Set before loading so the response callback renders this tab's list.
		TAB_STATUS = TAB_ON;

		// Each tab loads lazily: the request runs only when its list is empty, otherwise the
		// cached rows are shown again with their own load-more state.
		if (ondataList.size() == 0) {
			initData(true, 1, TAB_STATUS);
		} else {
			couponAdapter.setDataList(ondataList);
			couponAdapter.notifyDataSetChanged();
			hasFootViewOfON();
		}
	}

	@OnClick(R.id.offline_coupon_btn)
	/**
	 * func:线下优惠券绑定点击事件
	 * @param v
	 */
	private void offlineCoupon(View v) {
		offline_coupon_btn
				.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);// 给线下优惠券标签添加选中背景
		online_coupon_btn
				.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);// 线上优惠券标签默认背景色
		offline_coupon_btn.setTextColor(getResources().getColor(R.color.white));// 线下优惠券标签字体颜色
		online_coupon_btn.setTextColor(getResources().getColor(
				R.color.bg_main_color));// 线上优惠券标签颜色
		TAB_STATUS = TAB_OFF;

		// 懒加载-如果线下数据源没有值初始化数据
		if (offdataList.size() == 0) {
			// isFirst is false here, so page 1 is appended to the empty offline list.
			initData(false, 1, TAB_STATUS);
		} else {
			couponAdapter.setDataList(offdataList);
			couponAdapter.notifyDataSetChanged();
			hasFootViewOfOFF();
		}

	}

	/**
	 * 广播接收
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any flag other than "on" or "off" still empties both lists but starts no reload.
			String flag = intent.getExtras().getString("flag");
			// Both lists are cleared so the other tab refetches lazily the next time it is
			// selected.
			ondataList.clear();
			offdataList.clear();
			if (flag.equals("on")) {
				initData(false, 1, TAB_ON);
			} else if (flag.equals("off")) {
				initData(false, 1, TAB_OFF);
			}
		}
	};

	/**
	 * The footer stays on while fewer rows are held than the total: with total 45 and 40 held it
	 * is enabled, and with 45 held it is disabled. stopLoadMore ends any load in progress either
	 * way.
	 */
	private boolean hasFootViewOfON() {
		boolean hasFootView = false;
		if (ondataList.size() < mTotalNumON) {
			hasFootView = true;
		}
		data_Listview.setPullLoadEnable(hasFootView);
		data_Listview.stopLoadMore();
		return hasFootView;
	}

	private boolean hasFootViewOfOFF() {
		boolean hasFootView = false;
		if (offdataList.size() < mTotalNumOFF) {
			hasFootView = true;
		}
		data_Listview.setPullLoadEnable(hasFootView);
		data_Listview.stopLoadMore();
		return hasFootView;
	}

	/**
	 * Pull-to-refresh is disabled in initView; this handler does nothing.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The next page follows the rows the current tab holds, so the first load-more asks for page 2.
		mCurrentPage = (TAB_STATUS == TAB_ON ? ondataList : offdataList).size() / mPageSize + 1;
		initData(false, mCurrentPage, TAB_STATUS);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list and the "on"/"off" flag for the detail screen both follow the current tab.
		List<CouponInfo> coupons = null;
		String tab = "";
		switch (TAB_STATUS) {
		case TAB_ON:
			coupons = ondataList;
			tab = "on";
			break;
		case TAB_OFF:
			coupons = offdataList;
			tab = "off";
			break;
		}

		Intent intent = new Intent(CouponActivity.this,
				CouponDetailActivity.class);
		// The list position is one higher than the row index, so position 1 opens the first coupon
		// of the tab.
		intent.putExtra("coupon_id", coupons.get(position - 1).getCouponId());
		intent.putExtra("flag", tab);
		startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		mLocalBroadcastManager.unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

}
