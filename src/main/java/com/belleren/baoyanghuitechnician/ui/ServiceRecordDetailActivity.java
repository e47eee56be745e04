/*
 * Shows one maintenance record. The vehicle and record details come from intent extras, and the
 * order details are fetched from the server. initView fills the car fields from CustomerInfo and
 * CarRecordInfo. getOrderDetail then picks one of two signed POST requests by order type, with
 * type 9 going to the third-party endpoint. A successful response stores the parsed order in its
 * own field and calls loadView, which reads that field back using the same type test and adds one
 * row per order item through the matching initServiceView overload.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuitechnician.entity.CarRecordInfo;
import com.belleren.baoyanghuitechnician.entity.CustomerInfo;
import com.belleren.baoyanghuitechnician.entity.OrderItemInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderDetailInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderDetailInfoThird;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 
 * 功能描述:保养记录详情页面
 */
@ContentView(R.layout.activity_service_record_detail)
public class ServiceRecordDetailActivity extends Activity {

	@ViewInject(R.id.contact_title)
	private TextView contact_title;

	@ViewInject(R.id.car_num_txt)
	private TextView car_num_txt;

	@ViewInject(R.id.car_model_txt)
	private TextView car_model_txt;

	@ViewInject(R.id.car_maintenance_txt)
	private TextView car_maintenance_txt;

	@ViewInject(R.id.complete_time_txt)/** 完成时间 **/
	private TextView completeTimeTxt;

	@ViewInject(R.id.service_item_layout)
	private LinearLayout serviceItemLayout;

	@ViewInject(R.id.order_id_value)/** 订单编号 **/
	private TextView mOrderNum;

	@ViewInject(R.id.order_status_value)/** 付款状态 **/
	private TextView mOrderstatus;

	@ViewInject(R.id.order_pay_type)/** 支付方式 **/
	private TextView mOrderPayType;

	@ViewInject(R.id.mile_txt)
	private TextView mile_txt;

	/**
	 * Filled by the regular-order response; loadView reads it only when the record's order type is
	 * not 9.
	 */
	private ServiceOrderDetailInfo serviceOrder;

	private CustomerInfo customerInfo;

	private LayoutInflater inflater;

	@ViewInject(R.id.order_all_price)
	private TextView mOrderAllPrice;

	/**
	 * Supplies the order id and order type that decide which request runs and which branch
	 * loadView takes.
	 */
	private CarRecordInfo mRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		contact_title.setText("保养记录详情");
		inflater = LayoutInflater.from(this);

		// Both extras are dereferenced directly below, so the caller must put serviceRecord and
		// customerInfo into the intent.
		mRecord = (CarRecordInfo) getIntent().getSerializableExtra("serviceRecord");
		customerInfo = (CustomerInfo) getIntent().getSerializableExtra("customerInfo");
		car_num_txt.setText(customerInfo.getLicenseNumber());
		String styleYear=customerInfo.getStyleYear();
		String modle=customerInfo.getModel();
		String brand=customerInfo.getBrand();
		String series=customerInfo.getSeries();
		String salesName=customerInfo.getSalesName();
		// Each non-empty part after styleYear is added with a leading space. With an empty
		// styleYear, model A and brand B, the text is " A B".
		String temp="";
		if(!TextUtils.isEmpty(styleYear)){
		  temp+=styleYear;
		}
		if(!TextUtils.isEmpty(modle)){
			  temp+=" "+modle;
			}
		if(!TextUtils.isEmpty(brand)){
			  temp+=" "+brand;
			}
		if(!TextUtils.isEmpty(series)){
			  temp+=" "+series;
			}
		if(!TextUtils.isEmpty(salesName)){
			  temp+=" "+salesName;
			}
		car_model_txt.setText(temp);
		car_maintenance_txt.setText(mRecord.getMaintainTime());
		mile_txt.setText(mRecord.getMileage() + "  km");
		
		getOrderDetail(mRecord.getOrderId(), mRecord.getOrderType());
	}

	private void getOrderDetail(String orderId, int orderType) {
		// 9 is the only type routed to the third-party request; every other value uses the regular
		// one.
		if(orderType==9){
			getThirdOrderDetail(orderId);
		}else{
			getOrderDetal(orderId);
		}
	}
	
	private void getOrderDetal(final String orderId) {
		String operate = "GET";
		String requestContent = "get_merchant_order_detail";
		String merchantId = MApplication.getInstance().getTechnicianId();
		String userCode = MApplication.getInstance().getUserCode();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("operate", operate));
		pairs.add(new BasicNameValuePair("request_content", requestContent));
		pairs.add(new BasicNameValuePair("merchant_id", merchantId));
		pairs.add(new BasicNameValuePair("order_id", orderId));
		pairs.add(new BasicNameValuePair("usercode", userCode));
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);
		// The signature is computed from the five pairs and the order id. The sign parameter is
		// added afterwards, so it is not part of its own input.
		String sign = StringUtil.getSignString(pairs, orderId);
		params.addBodyParameter("sign", sign);

		HttpUtils httpUtil = new HttpUtils();
		// The order id is sent twice: in the URL path and as the order_id body parameter.
		String path = Constant.OrdersServerUrl + "/" + orderId;
		httpUtil.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			// Created in onStart; every onFailure and onSuccess path dismisses it.
			LoadingDialog myDialog;

			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(ServiceRecordDetailActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			};

			@Override
			public void onFailure(HttpException error, String msg) {
				BaseUtil.showToast(ServiceRecordDetailActivity.this, "网络断开");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------serviceOrder", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					// The value is unused, but a response without "message" throws here. The catch
					// then closes the dialog and shows the network message.
					jsonObject.getString("message");
					// Code 0 parses resultData and renders the order. Code 90002 opens
					// LoginActivity without finishing this screen. Any other code shows the
					// server's message.
					if (code.equals("0")) {
						JSONObject resultData = jsonObject.getJSONObject("resultData");
						serviceOrder = ServiceOrderDetailInfo.JsonToServiceOrderDetail(resultData);
						loadView();
					} else if (code.equals("90002")) {
						startActivity(new Intent(ServiceRecordDetailActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(ServiceRecordDetailActivity.this, jsonObject.getString("message"));
					}
					// Runs after each of the three branches. An exception thrown inside loadView
					// skips this line and goes to the catch, which also dismisses the dialog.
					myDialog.dismiss();
				} catch (Exception e) {
					Log.d("-------", e.toString());
					myDialog.dismiss();
					BaseUtil.showToast(ServiceRecordDetailActivity.this, "网络断开");
				}
			}
		});
	}
	
	private void getThirdOrderDetail(String orderId){
		
		String requestContent = "get_merchant_maintenance_order_detial";
		String operate = "GET";
		
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("operate", operate));
		pairs.add(new BasicNameValuePair("request_content", requestContent));
		// Unlike the regular request, this one sends only operate, request_content and order_id,
		// with no merchant id or user code.
		pairs.add(new BasicNameValuePair("order_id", orderId));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);
		String sign = StringUtil.getSignString(pairs,orderId);
		params.addBodyParameter("sign", sign);
		
		HttpUtils httpUtil = new HttpUtils();
		String path = Constant.ThirdOrdersServerUrl+"/"+orderId;
		httpUtil.send(HttpRequest.HttpMethod.POST, path, params,
				new RequestCallBack<String>() {

					LoadingDialog myDialog;

					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(ServiceRecordDetailActivity.this, R.style.dialogNeed, "加载中...");
						myDialog.show();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(ServiceRecordDetailActivity.this, "网络断开");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------serviceOrder third", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								serviceOrderThird = ServiceOrderDetailInfoThird.jsonToObj(resultData);
								loadView();
							} else if (code.equals("90002")) {
								startActivity(new Intent(ServiceRecordDetailActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(ServiceRecordDetailActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	private void loadView() {
		// 订单号
		String orderCode=mRecord.getOrderId();
		
		// Ids shorter than 8 characters are left-padded with zeros, so "123" becomes "00000123". A
		// short id that is not all digits makes Integer.valueOf throw, and the calling onSuccess
		// catch handles it.
		if(orderCode.length()<8){
			orderCode=String.format("%08d", Integer.valueOf(orderCode));
		}
		mOrderNum.setText(orderCode);
		
		// Must use the same test as getOrderDetail so that the order field read here is the one
		// the response filled.
		if(mRecord.getOrderType()==9){
			// 付款状态
			mOrderstatus.setText("已完成");
			mOrderPayType.setText("第三方订单");
			completeTimeTxt.setText(serviceOrderThird.getCompletedAt());
			mOrderAllPrice.setText(String.format("%.2f", Utils.parseDouble(serviceOrderThird.getOrderPrice())) + "元");
			initServiceView(serviceOrderThird);
		}else{
			// A status outside 0, 1, 2, 3 and 9 leaves the field's existing text unchanged.
			if (serviceOrder.getOrderStatus().equals("0")) {
				mOrderstatus.setText("未付款");
			} else if (serviceOrder.getOrderStatus().equals("1")) {
				mOrderstatus.setText("已付款");
			} else if (serviceOrder.getOrderStatus().equals("2")) {
				mOrderstatus.setText("已完成");
			} else if (serviceOrder.getOrderStatus().equals("3")) {
				mOrderstatus.setText("已退款");
			}else if (serviceOrder.getOrderStatus().equals("9")) {
				mOrderstatus.setText("已取消");
			}
			// 支付方式
			if (serviceOrder.getPayType().equals("0")) {
				mOrderPayType.setText("余额");
			} else if (serviceOrder.getPayType().equals("1")) {
				mOrderPayType.setText("支付宝");
			} else if (serviceOrder.getPayType().equals("2")) {
				mOrderPayType.setText("微信");
			} else if (serviceOrder.getPayType().equals("3")) {
				mOrderPayType.setText("线下付款");
			}
			completeTimeTxt.setText(serviceOrder.getCompletedAt());
			// Formats to two decimals before adding the unit, so 12.5 shows as 12.50元.
			mOrderAllPrice.setText(String.format("%.2f", Utils.parseDouble(serviceOrder.getOrderPrice())) + "元");
			initServiceView(serviceOrder);
		}
	}

	/**
	 * The suppression covers FILL_PARENT below.
	 */
	@SuppressWarnings("deprecation")
	private void initServiceView(ServiceOrderDetailInfo ordersDetail) {
		// Rows are appended to serviceItemLayout and never removed, so each call adds a full set.
		// Empty category or content hides that TextView. The buy count is joined with "" so that
		// setText receives text and not an int, which it would treat as a resource id.
		ArrayList<OrderItemInfo> items = ordersDetail.getOrderItemList();
		for (OrderItemInfo item : items) {
			View view = inflater.inflate(R.layout.view_service_item, null,
					false);
			TextView title = (TextView) view.findViewById(R.id.order_title1);
			TextView title_1 = (TextView) view.findViewById(R.id.order_title_1);
			TextView count = (TextView) view.findViewById(R.id.count_txt);
			if (!TextUtils.isEmpty(item.getItemCategory())) {
				title.setText(item.getItemCategory());
			} else {
				title.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(item.getItemContent())) {
				title_1.setText(item.getItemContent());
			} else {
				title_1.setVisibility(View.GONE);
			}
			count.setText(item.getBuyCount() + "");
			serviceItemLayout.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Filled by the third-party response and read by loadView only for order type 9.
	 */
	private ServiceOrderDetailInfoThird serviceOrderThird;
	@SuppressWarnings("deprecation")
	private void initServiceView(ServiceOrderDetailInfoThird ordersDetail) {
		ArrayList<OrderItemInfo> items = ordersDetail.getOrderItemList();
		for (OrderItemInfo item : items) {
			View view = inflater.inflate(R.layout.view_service_item, null,
					false);
			TextView title = (TextView) view.findViewById(R.id.order_title1);
			TextView title_1 = (TextView) view.findViewById(R.id.order_title_1);
			TextView count = (TextView) view.findViewById(R.id.count_txt);
			if (!TextUtils.isEmpty(item.getItemCategory())) {
				title.setText(item.getItemCategory());
			} else {
				title.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(item.getItemContent())) {
				title_1.setText(item.getItemContent());
			} else {
				title_1.setVisibility(View.GONE);
			}
			count.setText(item.getBuyCount() + "");
			serviceItemLayout.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@OnClick(R.id.rv_title_left)
	private void back(View v) {
		finish();
	}
}
