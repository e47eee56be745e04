/*
 * Shows one service order to a technician and lets them act on it, based on the status passed in
 * the launching Intent. onCreate binds the views and reads the Intent extras once. onResume calls
 * initData, which posts a signed detail request; on response code "0" it stores the parsed
 * ServiceOrderDetailInfo in serviceOrder and fills the screen through loadData and
 * initServiceView. The action button's handler relies on that stored detail: status "0" confirms
 * the order through confirmOrder or, for order type "3", weixinConfirmOrder, and status "8" runs
 * verification with a code taken from the Intent or typed in. Each successful action closes the
 * screen, while response code "90002" opens LoginActivity instead.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.OrderItemInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderDetailInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;
import com.belleren.baoyanghuitechnician.util.Utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The layout is set from the annotation, and ViewUtils.inject in onCreate fills every ViewInject
 * field and wires every OnClick method, so those fields stay null until inject has run.
 */
@ContentView(R.layout.activity_service_order_detail)
public class ServiceOrderDetailActivity extends Activity {
	@ViewInject(R.id.contact_title)
	private TextView title;

	@ViewInject(R.id.order_comment_btn)
	private Button mOrderComment;

	@ViewInject(R.id.order_id_value)
	private TextView mOrderNum;
	@ViewInject(R.id.order_status_value)
	private TextView mOrderstatus;
	/**
	 * Wired to the back view by injection; it closes the screen without sending any request.
	 */
	@OnClick(R.id.back)
	private void back(View v) {
		this.finish();
	}

	/**
	 * Serves as a request parameter, as the path suffix of the orders URL and as the second
	 * argument of getSignString, and is zero-padded for display in loadData.
	 */
	private String orderId;// 订单ID
	/**
	 * Only "0", "2" and "8" are acted on, both for the button text in initView and for the handler
	 * in orderComment; any other value leaves the default text, and a tap does nothing.
	 */
	private String appOrderStatus;
	private String serviceTime;
	private String brand;
	private String model;
	private String series;
	private String styleYear;
	private String licenseNumber;

	/**
	 * Comes from the Intent or from the prompt in orderComment, and verification resets it after
	 * every response, so the next tap asks for a code again.
	 */
	private String codeText;// 核销码

	/**
	 * Set in loadData just before initServiceView inflates item rows with it.
	 */
	private LayoutInflater inflater;

	@ViewInject(R.id.order_pay_type)
	private TextView mOrderPayType;

	@ViewInject(R.id.order_pay_time)
	private TextView mOrderPayTime;

	@ViewInject(R.id.order_all_price)
	private TextView mOrderAllPrice;

	@ViewInject(R.id.ll_order_carry_out_time)
	private LinearLayout mCompletedAt;

	@ViewInject(R.id.order_carry_out_time)
	private TextView mOrderCompletedAt;

	@ViewInject(R.id.order_reserve_service_carnum)
	private TextView mOrderReserveCarnum;

	@ViewInject(R.id.order_reserve_service_time)
	private TextView mOrderReserveTime;

	@ViewInject(R.id.order_reserve_service_cartype)
	private TextView mOrderReserveCartype;

	// 车主详情
	@ViewInject(R.id.order_service_owner_name)
	private TextView ownerName;
	// 车主详情
	@ViewInject(R.id.order_service_owner_tel)
	private TextView ownerTel;
	// 服务项目
	@ViewInject(R.id.service_item_layout)
	private LinearLayout serviceItemLayout;

	/**
	 * Null until the first detail response succeeds, and replaced on every resume; orderComment
	 * ignores confirm taps while it is null.
	 */
	private ServiceOrderDetailInfo serviceOrder;

	private String payPrice;

	private String salesName;
	/**
	 * Selects the status label in loadData (1, 2 or 3) and is read separately from appOrderStatus.
	 */
	int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which writes to the injected title and button fields.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Loading here rather than in onCreate refetches the detail whenever the screen returns to
		// the foreground, for example after LoginActivity closes.
		initData();
		super.onResume();
	}

	private void initView() {
		title.setText("订单详情");
		orderId = getIntent().getStringExtra("orderId");
		appOrderStatus = getIntent().getStringExtra("appOrderStatus");
		serviceTime = getIntent().getStringExtra("serviceTime");
		brand = getIntent().getStringExtra("brand");
		model = getIntent().getStringExtra("model");
		series = getIntent().getStringExtra("series");
		styleYear = getIntent().getStringExtra("styleYear");
		licenseNumber = getIntent().getStringExtra("licenseNumber");
		codeText = getIntent().getStringExtra("codeText");
		payPrice = getIntent().getStringExtra("payPrice");
		salesName = getIntent().getStringExtra("salesName");
		// A missing "tag" extra counts as 1, shown as awaiting confirmation.
		tag = getIntent().getIntExtra("tag", 1);
		// Status "2" hides the button, which matches the empty "2" branch in orderComment.
		if (appOrderStatus.equals("0")) {
			mOrderComment.setText("确认订单");
		} else if (appOrderStatus.equals("2")) {
			mOrderComment.setVisibility(View.GONE);
		} else if (appOrderStatus.equals("8")) {
			mOrderComment.setText("核  销");
		}
	}

	@OnClick(R.id.order_comment_btn)
	private void orderComment(View view) {
		// Confirming needs the loaded detail (its order type); without it the tap does nothing.
		if (appOrderStatus.equals("0") && serviceOrder != null) {
			// This shared dialog is closed by confirmOrder's onStart or at the start of
			// weixinConfirmOrder, and each of those then shows its own progress dialog.
			mDialog = new LoadingDialog(this, R.style.dialogNeed, "核销中...");
			mDialog.show();
			// Orders of type "3" are confirmed through a separate endpoint keyed by the out trade
			// number instead of the signed orders request.
			if (!serviceOrder.getOrderType().equals("3")) {
				confirmOrder();
			} else {
				weixinConfirmOrder();
			}
		} else if (appOrderStatus.equals("2")) {

		} else if (appOrderStatus.equals("8")) {

			// With no code available, the user types one; the text becomes codeText before
			// verification sends it as verify_code.
			if (TextUtils.isEmpty(codeText)) {
				final EditText editText = new EditText(ServiceOrderDetailActivity.this);
				new AlertDialog.Builder(ServiceOrderDetailActivity.this).setTitle("请确认是否已经收款").setView(editText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								codeText = editText.getText().toString();
								verification();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}).show();
			} else if (serviceOrder != null) {
				// With a code already present, type "3" orders first ask the user to confirm
				// payment, other types verify at once, and a null serviceOrder makes the tap do
				// nothing.
				if (serviceOrder.getOrderType().equals("3")) {
					Dialog dialog = new AlertDialog.Builder(this).setTitle("喜好调查").setMessage("请确认是否已经收款")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									verification();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				} else {
					verification();
				}
			}

		}
	}

	LoadingDialog mDialog;

	/**
	 * Builds the name/value list, signs it, and posts it to the orders URL for this order id.
	 */
	private void initData() {
		List<NameValuePair> pars = new ArrayList<NameValuePair>();
		pars.add(new BasicNameValuePair("operate", "GET"));
		pars.add(new BasicNameValuePair("request_content", "get_merchant_order_detail"));
		pars.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		pars.add(new BasicNameValuePair("order_id", orderId));
		pars.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));

		RequestParams params = new RequestParams();
		params.addBodyParameter(pars);
		// The sign is computed over the pars list before it is added, so the sign is not part of
		// its own input.
		params.addBodyParameter("sign", StringUtil.getSignString(pars, orderId));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl + "/" + orderId, params, new RequestCallBack<String>() {
			// Each request owns its progress dialog, which is created in onStart and dismissed on
			// failure, on every response code and on a parse error.
			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				myDialog = new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "加载中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMsg("网络未连接");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------serviceOrder", responseInfo.result);
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String code = jo.getString("code");
					String message = jo.getString("message");
					if (code.equals("0")) {
						JSONObject resultData = jo.getJSONObject("resultData");
						serviceOrder = ServiceOrderDetailInfo.JsonToServiceOrderDetail(resultData);
						loadData();
					} else if (code.equals("90002")) {
						startActivity(new Intent(ServiceOrderDetailActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(ServiceOrderDetailActivity.this, jo.getString("message"));
					}
					myDialog.dismiss();
				} catch (Exception e) {
					// A body that is not JSON or lacks "code" or "message" ends here and only
					// closes the dialog.
					Log.d("-------", e.toString());
					myDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 加载页面信息
	 */
	private void loadData() {
		// Left-pads with zeros to eight characters, so "1234" becomes "00001234"; ids of eight or
		// more characters are shown unchanged.
		String orderNum = orderId;
		for (int i = orderNum.length(); i < 8; i++) {
			orderNum = "0" + orderNum;
		}
		mOrderNum.setText(orderNum);
		// A tag outside 1–3 leaves the status label as laid out.
		if (tag == 1) {
			mOrderstatus.setText("待确认");
		} else if (tag == 2) {
			mOrderstatus.setText("已确认");
		} else if (tag == 3) {
			mOrderstatus.setText("已完成");
		}

		// Pay type codes "0" to "3" map to balance, Alipay, WeChat and offline payment; any other
		// code leaves the field untouched.
		if (serviceOrder.getPayType().equals("0")) {
			mOrderPayType.setText("余额");
		} else if (serviceOrder.getPayType().equals("1")) {
			mOrderPayType.setText("支付宝");
		} else if (serviceOrder.getPayType().equals("2")) {
			mOrderPayType.setText("微信");
		} else if (serviceOrder.getPayType().equals("3")) {
			mOrderPayType.setText("线下付款");
		}
		mOrderPayTime.setText(serviceOrder.getCreatedAt());
		// Amounts are formatted to two decimals with a yuan suffix, so 12.5 shows as "12.50元".
		mOrderAllPrice.setText(
				String.format("%.2f", Utils.parseDouble(serviceOrder.getOrderPrice())) + "元");

		((TextView) findViewById(R.id.order_pay_price))
				.setText(String.format("%.2f", Double.valueOf(serviceOrder.getPayPrice())) + "元");
		((TextView) findViewById(R.id.order_dis_price)).setText(
				String.format("%.2f", Utils.parseDouble(serviceOrder.getPointDeduction())) + "元");
		ownerName.setText(serviceOrder.getCustonerName());
		ownerTel.setText(serviceOrder.getCustomerMobile());
		mOrderReserveCarnum.setText(licenseNumber);
		mOrderReserveTime.setText(serviceTime);

		// The completion row is only made visible for order status "2" and is never hidden again
		// on a later reload.
		if (serviceOrder.getOrderStatus().equals("2")) {
			mCompletedAt.setVisibility(View.VISIBLE);
			mOrderCompletedAt.setText(serviceOrder.getCompletedAt());
		}
		// Car type text is assembled from Intent extras, not from the fetched detail.
		mOrderReserveCartype
				.setText(styleYear + " " + model + " " + brand + " " + " " + series + " " + salesName);

		inflater = LayoutInflater.from(this);
		initServiceView(serviceOrder);
	}

	private void initServiceView(ServiceOrderDetailInfo order) {
		ArrayList<OrderItemInfo> serviceItemList = order.getOrderItemList();

		// the detail is reloaded on every resume, so drop the previously added items
		serviceItemLayout.removeAllViews();
		// Adds one row per order item, showing its category, content and bought count.
		for (OrderItemInfo item : serviceItemList) {
			// The row is inflated without a parent, so addView supplies full-width, wrap-height
			// layout params.
			View view = inflater.inflate(R.layout.view_service_item, null);
			TextView title = (TextView) view.findViewById(R.id.order_title1);
			TextView title_1 = (TextView) view.findViewById(R.id.order_title_1);
			TextView count = (TextView) view.findViewById(R.id.count_txt);
			title.setText(item.getItemCategory());
			title_1.setText(item.getItemContent());
			count.setText(item.getBuyCount() + "");
			serviceItemLayout.addView(view,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same signing and URL as initData, but with operate PUT and merchant_confirm_order; on code
	 * "0" the screen closes.
	 */
	private void confirmOrder() {
		List<NameValuePair> pars = new ArrayList<NameValuePair>();
		pars.add(new BasicNameValuePair("operate", "PUT"));
		pars.add(new BasicNameValuePair("request_content", "merchant_confirm_order"));
		pars.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		pars.add(new BasicNameValuePair("order_id", orderId));
		pars.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));

		RequestParams params = new RequestParams();
		params.addBodyParameter(pars);
		params.addBodyParameter("sign", StringUtil.getSignString(pars, orderId));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl + "/" + orderId, params, new RequestCallBack<String>() {
			LoadingDialog myDialog;

			@Override
			public void onStart() {
				super.onStart();
				// The shared dialog from orderComment is swapped for this request's own dialog.
				mDialog.dismiss();
				myDialog = new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "确认中...");
				myDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMsg("网络未连接");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------serviceOrder", responseInfo.result);
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String code = jo.getString("code");
					String message = jo.getString("message");
					if (code.equals("0")) {
						showMsg("确认订单成功");
						finish();
					} else if (code.equals("90002")) {
						startActivity(new Intent(ServiceOrderDetailActivity.this, LoginActivity.class));
					} else {
						BaseUtil.showToast(ServiceOrderDetailActivity.this, jo.getString("message"));
					}
					myDialog.dismiss();
				} catch (Exception e) {
					Log.d("-------", e.toString());
					myDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 微信确认订单
	 */
	private void weixinConfirmOrder() {
		// The shared dialog from orderComment is closed here, because this path uses an AsyncTask
		// rather than a request callback with onStart.
		mDialog.dismiss();
		final LoadingDialog myDialog;
		myDialog = new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "确认中...");
		myDialog.show();
		// The request runs in doInBackground off the main thread, and onPostExecute parses the
		// reply on the main thread, where it can show toasts and finish.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... voids) {

				HashMap<String, String> params = new HashMap<>();
				params.put("out_trade_no", serviceOrder.getOutTradeNo());
				// The key is the lowercase MD5 hex of the out trade number with a fixed suffix
				// appended.
				params.put("key", Md5(serviceOrder.getOutTradeNo() + "YOUR_SIGN_SALT"));
				String resultStr = URLClientUtil.AccessWebUtil(params, Constant.orderConfirmUrl);
				System.out.println("serviceOrder.getOutTradeNo()====" + serviceOrder.getOutTradeNo());
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				// A result that does not parse as JSON or lacks a key ends in the catch and is
				// reported as a network error.
				try {
					JSONObject jsonObject = new JSONObject(result);

					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						showMsg("确认订单成功");
						finish();
					} else {
						showMsg(message);
						System.out.println(message);
					}
					myDialog.cancel();
					myDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("网络未连接");
					myDialog.dismiss();
				}
			}
		}.execute();
	}

	/**
	 * Sends the verify code with merchant_fulfil_service to the merchants URL for the technician,
	 * and signs with the technician id instead of orderId.
	 */
	private void verification() {
		List<NameValuePair> pars = new ArrayList<NameValuePair>();
		pars.add(new BasicNameValuePair("operate", "PUT"));
		pars.add(new BasicNameValuePair("request_content", "merchant_fulfil_service"));
		pars.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		pars.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		pars.add(new BasicNameValuePair("order_id", orderId));
		pars.add(new BasicNameValuePair("verify_code", codeText));

		RequestParams params = new RequestParams();
		params.addBodyParameter(pars);
		params.addBodyParameter("sign", StringUtil.getSignString(pars, MApplication.getInstance().getTechnicianId()));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getTechnicianId(),
				params, new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(ServiceOrderDetailActivity.this, R.style.dialogNeed, "核销中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Clearing the code on failure, and after any response, means the next tap
						// prompts or reuses nothing stale.
						codeText = "";
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------serviceOrder", responseInfo.result);
						codeText = "";
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String code = jo.getString("code");
							String message = jo.getString("message");
							if (code.equals("0")) {
								showMsg("确认订单成功");
								finish();
							} else if (code.equals("90002")) {
								startActivity(new Intent(ServiceOrderDetailActivity.this, LoginActivity.class));
							} else {
								BaseUtil.showToast(ServiceOrderDetailActivity.this, jo.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits; if the digest throws, the result is an empty string.
	 */
	private static String Md5(String plainText) {
		StringBuffer buf = new StringBuffer("");
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Bytes are signed, so negatives are shifted into 0–255: byte -1 becomes 255 and
				// prints as "ff".
				if (i < 0)
					i += 256;
				// Values below 16 get a leading zero to keep two digits each, so 10 prints as
				// "0a".
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		} catch (Exception e) {

		}
		return buf.toString();
	}

	/**
	 * Shared by the request callbacks to report results as a short toast.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
