/*
 * Shows one coupon order's details and lets the merchant redeem it with a verification code.
 * initView reads the order and the optional "from" and "codeText" extras. It then shows or hides
 * rows according to the order status, and initData fetches the full detail, which setViewValue
 * writes into the views and which sets payType. heXiao chooses how to collect the code: taken
 * straight from the extra, or entered in a dialog after an optional confirm-payment step.
 * verification sends the code and closes the screen when the server accepts it.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderDetailInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 优惠券订单详情
 * 
 */
@ContentView(R.layout.activity_coupon_order_detail)
public class CouponOrderDetailActivity extends Activity {

	private LoadingDialog myDialog;

	/**
	 * Order passed in by the launching screen; initView needs it, and every request uses its order
	 * id.
	 */
	CouponOrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	/**
	 * Stays "-" until the detail response sets it. heXiao reads it to decide whether to ask for
	 * payment confirmation first, so a tap before the details load does nothing.
	 */
	String payType = "-";// 支付方式
	/**
	 * When this equals "HomeActivity", heXiao redeems with codeText directly and skips the dialogs
	 * and the payType check.
	 */
	String from;
	String codeText;

	private void initView() {
		// getExtras() must be non-null and contain a CouponOrderInfo under "couponOrder", as
		// CouponOrderActivity supplies.
		orderInfo = (CouponOrderInfo) getIntent().getExtras().getSerializable("couponOrder");
		from = getIntent().getExtras().getString("from");
		codeText = getIntent().getExtras().getString("codeText");
		String orderStatus = "";
		// Status "1" hides the usage-time and usage-store rows. Status "2" shows them and hides
		// the comment button. Any other status leaves the label empty.
		if (orderInfo.getOrderStatus().equals("1")) {
			orderStatus = "已付款";
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.GONE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.GONE);
		} else if (orderInfo.getOrderStatus().equals("2")) {
			orderStatus = "已完成";
			findViewById(R.id.coupon_usertime_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.coupon_userstore_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.order_comment_btn).setVisibility(View.GONE);

		}
		((TextView) findViewById(R.id.order_status_value)).setText(orderStatus);
	}

	/**
	 * Shows the loading dialog before sending, and both callbacks close it; the order id goes into
	 * the parameters, the signature's second argument and the URL path.
	 */
	private void initData() {
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content", "get_merchant_order_detail"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("order_id", orderInfo.getOrderId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		String sign = StringUtil.getSignString(params, orderInfo.getOrderId());
		requestParams.addBodyParameter("sign", sign);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl + "/" + orderInfo.getOrderId(), requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						myDialog.cancel();
						myDialog.dismiss();
						try {
							System.out.println(responseInfo.result);
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject.getJSONObject("resultData");
								// Any parse error here or in setViewValue, such as a non-numeric
								// order id, lands in the catch below and is only printed.
								setViewValue(ServiceOrderDetailInfo.JsonToServiceOrderDetail(resultData));
							} else if (code.equals("90002")) {
								startActivity(new Intent(CouponOrderDetailActivity.this, LoginActivity.class));
							} else {
								BaseUtil.showToast(CouponOrderDetailActivity.this, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						myDialog.cancel();
						myDialog.dismiss();
						showMsg("请求失败，请稍后重试");
					}

				});

	}

	public void setViewValue(ServiceOrderDetailInfo ordersDetail) {
		// The order id is zero-padded to eight digits, so "123" is shown as "00000123"; a
		// non-numeric id throws NumberFormatException.
		String orderCode = String.format("%08d", Integer.parseInt(orderInfo.getOrderId()));
		((TextView) findViewById(R.id.order_id_value)).setText(orderCode);
		((TextView) findViewById(R.id.tv_order_content)).setText(ordersDetail.getOrderItemList().get(0)
				.getItemContent());
		// Codes 0 to 3 map to display labels. Any other code leaves payType at "-", which keeps
		// heXiao from doing anything on this path.
		if (ordersDetail.getPayType().equals("0")) {
			payType = "余额支付";
		} else if (ordersDetail.getPayType().equals("1")) {
			payType = "支付宝支付";
		} else if (ordersDetail.getPayType().equals("2")) {
			payType = "微信支付";
		} else if (ordersDetail.getPayType().equals("3")) {
			payType = "线下付款";
		}
		((TextView) findViewById(R.id.order_pay_type)).setText(payType);
		((TextView) findViewById(R.id.order_pay_time)).setText(ordersDetail.getCreatedAt()); // 支付时间
		if (orderInfo.getOrderStatus().equals("2")) {
			((TextView) findViewById(R.id.order_coupon_usertime)).setText(ordersDetail.getUsedAt());
			((TextView) findViewById(R.id.order_coupon_userstore)).setText(orderInfo.getPlaceName());
		}
		((TextView) findViewById(R.id.order_coupon_num)).setText("数量: "
				+ ordersDetail.getOrderItemList().get(0).getBuyCount());
		((TextView) findViewById(R.id.order_all_price)).setText(String.format("%.2f",
				Double.parseDouble(ordersDetail.getOrderPrice()))
				+ "元");
		((TextView) findViewById(R.id.order_pay_price)).setText(String.format("%.2f",
				Double.parseDouble(orderInfo.getPayPrice()))
				+ "元");

		((TextView) findViewById(R.id.order_dis_price)).setText(String.format("%.2f",
				Double.parseDouble(ordersDetail.getPointDeduction()))
				+ "元");

	}

	/*
	 * 点击查看优惠券详情
	 */
	@OnClick(R.id.coupon_context)
	private void coupon_context(View v) {
		if (orderInfo != null) {
			Intent intent = new Intent(CouponOrderDetailActivity.this, CouponDetailActivity.class);
			intent.putExtra("coupon_id", orderInfo.getCouponId());
			startActivity(intent);
		}
	}

	/*
	 * 点击核销按钮
	 */
	@OnClick(R.id.coupon_heXiao_btn)
	private void heXiao(View v) {
		// The TextUtils check keeps a missing "from" extra from reaching equals.
		if (!TextUtils.isEmpty(from) && from.equals("HomeActivity")) {
			verification(codeText);
		} else {
			// One EditText is created up front and reused by whichever code dialog is shown,
			// including the one opened from inside the payment confirmation.
			final EditText editText = new EditText(this);
			if (payType.equals("-")) {
				return;
			} else if (payType.equals("线下付款")) {
				// Offline payment needs two steps: the merchant confirms the money was received,
				// and only then is the code dialog opened.
				new AlertDialog.Builder(this).setTitle("请确认是否已经收款")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								new AlertDialog.Builder(CouponOrderDetailActivity.this).setTitle("请输入核销码")
										.setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												String codeText = editText.getText().toString();
												verification(codeText);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

			} else {
				new AlertDialog.Builder(this).setTitle("请输入核销码").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								String codeText = editText.getText().toString();
								verification(codeText);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}

		}
	}

	/*
	 * 核销
	 */
	private void verification(String codeText) {
		// The operate value is "PUT" while the HTTP method is POST; the server reads the intent
		// from the form fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "PUT"));
		params.add(new BasicNameValuePair("request_content", "merchant_fulfil_coupons"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		params.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("order_id", orderInfo.getOrderId()));
		params.add(new BasicNameValuePair("verify_code", codeText));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		// The signature here uses the technician id as its second argument, and the request goes
		// to the merchant URL for that id rather than the order URL.
		String sign = StringUtil.getSignString(params, MApplication.getInstance().getTechnicianId());
		requestParams.addBodyParameter("sign", sign);
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, (Constant.MerchantsServerUrl + "/" + MApplication.getInstance()
				.getTechnicianId()), requestParams, new RequestCallBack<String>() {

			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(CouponOrderDetailActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showMsg("网络异常，请稍后再试");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------couponOrder", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// On success the screen closes, returning to whichever screen opened it.
					if (code.equals("0")) {
						showMsg("核销订单成功");
						finish();
					} else if (code.equals("90002")) {
						startActivity(new Intent(CouponOrderDetailActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(CouponOrderDetailActivity.this, jsonObject.getString("message"));
					}
					// The dialog is dismissed after the branch so that the rejection and
					// expired-login cases also close it.
					myDialog.dismiss();
				} catch (Exception e) {
					Log.d("-------", e.toString());
					myDialog.dismiss();
				}
			}

		});

	}

	@OnClick(R.id.back_ll)
	public void back(View view) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
