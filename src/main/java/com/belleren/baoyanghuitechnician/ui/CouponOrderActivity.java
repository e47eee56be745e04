/*
 * Lists the merchant's coupon orders in two tabs, paid and completed, fetching them page by page
 * from the orders server. A tab button clears the list, resets the page to 1 and calls initData.
 * Each successful response either replaces or extends couponOrder, then HasFootView decides
 * whether more pages remain. When more remain, HasFootView advances currentPageNum, so the next
 * onLoadMore from the XListView asks for the following page. Tapping a row opens
 * CouponOrderDetailActivity with that order as a Serializable extra.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.CouponOrderAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 优惠券订单列表activity
 * 
 */
@ContentView(R.layout.activity_coupon_order)
public class CouponOrderActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.contact_title)
	private TextView title;

	@ViewInject(R.id.btn_payed)
	private Button mPayed;

	@ViewInject(R.id.btn_completed)
	private Button mCompleted;

	@OnClick(R.id.contact_back)
	private void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_payed)
	private void payed(View view) {
		// Emptying the list first makes the next successful response replace couponOrder instead
		// of appending to the other tab's rows.
		couponOrder.clear();
		mPayed.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		mPayed.setTextColor(getResources().getColor(R.color.white));
		mCompleted.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		mCompleted.setTextColor(getResources().getColor(R.color.bg_main_color));
		// orderStatus is sent to the server, while status goes to the adapter through setDatas;
		// each tab sets both to the same value.
		orderStatus = "1";
		status = "1";
		currentPageNum = 1;
		initData(orderStatus, "1", currentPageNum + "");
	};

	@OnClick(R.id.btn_completed)
	private void completed(View view) {
		couponOrder.clear();
		mPayed.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		mPayed.setTextColor(getResources().getColor(R.color.bg_main_color));
		mCompleted.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		mCompleted.setTextColor(getResources().getColor(R.color.white));
		orderStatus = "2";
		status = "2";
		currentPageNum = 1;
		initData(orderStatus, "1", currentPageNum + "");
	}

	private int currentPageNum = 1;
	private String pageSize = "20";
	private String orderStatus = "1";// 订单状态（0未支付，1已支付，2已完成）
	private String status = "1";

	@ViewInject(R.id.lv_coupon_order)
	private XListView mCouponOrder;

	/**
	 * The reference itself is swapped out when a response arrives on an empty list, so the adapter
	 * only sees new data through setDatas in loadViewData.
	 */
	private List<CouponOrderInfo> couponOrder;
	private CouponOrderAdapter couponOrderAdapter;
	/**
	 * Total order count reported by the server for the current tab; HasFootView compares it with
	 * the loaded row count.
	 */
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initData(orderStatus, "1", currentPageNum + "");
		// Opening this screen clears every notification this app has posted.
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		couponOrder = new ArrayList<CouponOrderInfo>();
		title.setText("优惠券订单");
		mCouponOrder.setPullRefreshEnable(false);// 关闭下拉刷新
		mCouponOrder.setXListViewListener(this);
		mCouponOrder.setAutoLoadEnable(true); // 滑动到底部自动加载
		mCouponOrder.setFooterDividersEnabled(false);
		mCouponOrder.setOnItemClickListener(this);
	}

	/**
	 * Builds the signed form for one page of coupon orders and posts it. The loading dialog is
	 * shown in onStart, and every callback path dismisses it and stops the list's load-more state.
	 */
	private void initData(String orderStatus, String searchType, String currentPageNum) {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content", "get_merchant_coupon_orders"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("order_status", orderStatus));
		params.add(new BasicNameValuePair("search_type", searchType));
		params.add(new BasicNameValuePair("current_page_num", currentPageNum));
		params.add(new BasicNameValuePair("page_size", pageSize));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		// The signature covers every parameter added above, so it must be computed after the last
		// params.add and before sending.
		String sign = StringUtil.getSignString(params, "");
		requestParams.addBodyParameter("sign", sign);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, requestParams, new RequestCallBack<String>() {

			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(CouponOrderActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showMsg("网络未连接");
				myDialog.dismiss();
				mCouponOrder.stopLoadMore();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------couponOrder", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						total = resultData.getInt("total");

						// The first page after a tab switch or on launch replaces the list; later
						// pages are appended to it.
						if (couponOrder.size() == 0) {
							couponOrder = CouponOrderInfo.JsonToCouponOrder(resultData);
						} else {
							couponOrder.addAll(CouponOrderInfo.JsonToCouponOrder(resultData));
						}
						System.out.println("couponOrder============" + couponOrder);
						mCouponOrder.stopLoadMore();
						// This must run after the list is updated, because it reads the new size
						// and may advance currentPageNum for the next load.
						mCouponOrder.setPullLoadEnable(HasFootView());
						loadViewData();
					} else if (code.equals("90002")) {
						// An expired login opens LoginActivity, but this screen stays on the back
						// stack.
						startActivity(new Intent(CouponOrderActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(CouponOrderActivity.this, jsonObject.getString("message"));
					}
					myDialog.dismiss();
					mCouponOrder.stopLoadMore();
				} catch (Exception e) {
					Log.d("-------", e.toString());
					myDialog.dismiss();
					mCouponOrder.stopLoadMore();
				}
			}

		});

	}

	/**
	 * The first call creates the adapter and attaches it; later calls hand it the current list and
	 * tab status and refresh it.
	 */
	private void loadViewData() {
		if (couponOrderAdapter == null) {
			couponOrderAdapter = new CouponOrderAdapter(this, couponOrder);
			mCouponOrder.setAdapter(couponOrderAdapter);
			couponOrderAdapter.setDatas(couponOrder, status);
		} else {
			couponOrderAdapter.setDatas(couponOrder, status);
			couponOrderAdapter.notifyDataSetChanged();
		}

	}

	// 判断是否需要底部添加view
	private boolean HasFootView() {
		// Example: with total 45 and 20 rows loaded, this returns true and moves the page from 1
		// to 2. At 40 rows it moves the page to 3. At 45 rows it returns false and turns load-more
		// off. An empty list returns false and leaves the page unchanged.
		boolean HasView = false;
		if (couponOrder.size() != 0) {
			if (couponOrder.size() >= total) {
				// 服务器端已经没有更多数据了
				return false;
			} else {
				HasView = true;
				currentPageNum = currentPageNum + 1;
			}
		}

		return HasView;
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// currentPageNum already points at the next page, because HasFootView advanced it after
		// the previous response.
		initData(orderStatus, "1", currentPageNum + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(CouponOrderActivity.this, CouponOrderDetailActivity.class);
		// The clicked position is reduced by one to index couponOrder, so position 1 opens the
		// first order.
		intent.putExtra("couponOrder", couponOrder.get(position - 1));
		startActivity(intent);

	}

}
