/*
 * Home screen showing order counts, rating stars, names and an avatar for the account whose id
 * comes from MApplication.getTechnicianId(), and opening the other screens from its buttons.
 * onCreate injects the views, greys the stars and asks the server for the online-appointment
 * status. Only when that succeeds does getMerchantInfo run; it stores the merchant data in
 * merchantInfo and in the application, then loadViewData paints it. The isAppointment flag mirrors
 * the server's status and changes only after the server accepts a toggle. A verification code,
 * typed or returned by the scanner, is sent to a service-order or coupon-order search according to
 * its first digit, and the first match opens a detail screen.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.belleren.baoyanghuitechnician.entity.MerchantInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderInfo;
import com.belleren.baoyanghuitechnician.ui.scan.CaptureActivity;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.GetBitmapTask;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_home)
public class HomeActivity extends Activity implements View.OnClickListener
{

	/**
	 * Request code for the scanner; onActivityResult accepts a result only when it comes back with
	 * this value.
	 */
	private static final int captureRequest = 1;
	/** 显示今天的订单数/总数 **/
	@ViewInject(R.id.today_count_txt)
	private TextView todayCountTxt;
	@ViewInject(R.id.merchant_name_txt)
	private TextView mMerchantTxt;
	@ViewInject(R.id.user_name_txt)
	private TextView mUserName;
	/** 显示未完成的订单数 **/
	@ViewInject(R.id.waitfor_service_count_txt)
	private TextView waitforServiceCountTxt;
	/** 显示待确认的订单数 **/
	@ViewInject(R.id.month_service_count_txt)
	private TextView waitforConfirmCountTxt;

	/** 核销码输入文本框 **/
	@ViewInject(R.id.code_edit)
	private EditText codeEdit;
	/** 核销动作按钮 **/
	@ViewInject(R.id.code_txt)
	private TextView codeTxt;

	/**
	 * Stays null until getMerchantInfo succeeds, and loadViewData dereferences it, so loadViewData
	 * must run only after that success.
	 */
	private MerchantInfo merchantInfo = null;
	/**
	 * Set by the last service-code search, whose handler reads only element 0.
	 */
	private List<ServiceOrderInfo> serviceOrder;
	@ViewInject(R.id.store_produce_logo)
	private ImageView store_produce_logo;
	@ViewInject(R.id.appointment_img)
	private ImageView appointmentImg;
	@ViewInject(R.id.appointment_txt)
	private TextView appointmentTxt;
	/**
	 * 1 means bookable and every other value is shown as not bookable; the field is set from the
	 * server's onlineServiceStatus and flipped only after a successful change request.
	 */
	private int isAppointment=0;

	/**
	 * Filled by initView from five view ids in order, so index i is star i+1; loadViewData indexes
	 * it by the rating.
	 */
	private ImageView stars[]=new ImageView[5];//评价五角星
	
	// 今日订单按钮点击监听器
	@OnClick(R.id.today_count_button)
	private void todayCount(View v)
	{
		Intent intent = new Intent(HomeActivity.this,
				ServiceOrderActivity.class);
		// The "tag" extra carries the label for the list to open; the other two count buttons pass
		// "待服务" and "待确认".
		intent.putExtra("tag", "完成");
		startActivity(intent);
	}

	// 待服务订单按钮点击监听器
	@OnClick(R.id.waitfor_service_button)
	private void waitforService(View v)
	{
		Intent intent = new Intent(HomeActivity.this,
				ServiceOrderActivity.class);
		intent.putExtra("tag", "待服务");
		startActivity(intent);
	}

	// 待确认订单按钮点击监听器
	@OnClick(R.id.waitforconfirm_order_button)
	private void waitforConfirm(View v)
	{
		Intent intent = new Intent(HomeActivity.this,
				ServiceOrderActivity.class);
		intent.putExtra("tag", "待确认");
		startActivity(intent);
	}

	// 是否可预约按钮点击监听器
@OnClick(R.id.appointment_button)
	private void appointment(View v){
	// The click sends the request first; the flag and the icon change only in the success
	// callback, so a failed request leaves the screen showing the old state.
	changeAppointment();
}
	private void initAppointView(){
		if(isAppointment==1){
			appointmentImg.setImageResource(R.drawable.appointment_yes);
			appointmentTxt.setText("可预约");
			
		}
		else{
			appointmentImg.setImageResource(R.drawable.appointment_no);
			appointmentTxt.setText("不可预约");

		}
	}
	/**
	 * Reads the current online-service status and, on success, starts the merchant data load, so
	 * the counters stay empty if this call fails.
	 */
	private void getAppointmentStatue(){
		String merchantId = MApplication.getInstance().getTechnicianId();
		HttpUtils httpUtil = new HttpUtils();

		// POST to the merchants URL with the id appended as a path segment; the body comes from
		// MerchantInfo.getAppointmentParams().
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl
				+ "/" + merchantId,
				MerchantInfo.getAppointmentParams(), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(HomeActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------getAppointmentStatue",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// Code "0" means success, and only then is "resultData" read; any
							// other code shows the server's message.
							if (code.equals("0")) {
								isAppointment=jsonObject.getJSONObject("resultData").getInt("onlineServiceStatus");
							initAppointView();
							getMerchantInfo();

							}
							else {
								BaseUtil.showToast(HomeActivity.this,
										message);
							}
						} catch (Exception e) {
							Log.d("---------", e.toString());
							BaseUtil.showToast(HomeActivity.this,
									"网络断开,请检查网络");
						}
					}
				});
		
	}
	private void changeAppointment(){
		String merchantId = MApplication.getInstance().getTechnicianId();
		HttpUtils httpUtil = new HttpUtils();

		
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl
				+ "/" + merchantId,
				MerchantInfo.getAppointmentOnlineParams(isAppointment==0?1:0), new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(HomeActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------modify_online_service",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								// Mirrors the value just requested: 0 becomes 1, and anything else
								// becomes 0 together with a warning that users can no longer find
								// this quote.
								if (isAppointment==0){isAppointment=1;}
								else{ isAppointment=0;
								BaseUtil.showToast(HomeActivity.this,
										"关闭在线预约，用户将无法在找服务中找到您的报价");
								}

								initAppointView();
							
							}
							else {
								BaseUtil.showToast(HomeActivity.this,
										message);
							}
						} catch (Exception e) {
							// Parse errors here are only logged and no toast is shown, so the view
							// keeps its previous state.
							Log.d("---------", e.toString());
						}
					}
				});
		
	}




	// 核销码确认访服务器端进行核销码核销
	@OnClick(R.id.code_txt)
	private void codeTxt(View v)
	{
		// The empty check uses the untrimmed text, so input that is only spaces passes it and,
		// trimmed to "", matches neither prefix and gets the "incorrect code" toast. Examples: "
		// 123" trims to "123" and runs the service search, "2ab" runs the coupon search, and "3x"
		// is rejected.
		if (TextUtils.isEmpty(codeEdit.getText().toString()))
		{
			Toast.makeText(HomeActivity.this, "请输入核销码", 1000).show();
		}
		else if (codeEdit.getText().toString().trim().startsWith("1"))
		{
			searchServiceCode();
		}
		else if (codeEdit.getText().toString().trim().startsWith("2"))
		{
			searchCouponCode();
		}
		else { Toast.makeText(HomeActivity.this, "核销码不正确", 1000).show();
		
		}
	}

	// 优惠券时间按钮监听
	@OnClick(R.id.coupon_time)
	private void couponTime(View v)
	{

		// Passes the same id used everywhere else as the "merchant_id" extra.
		startActivity(new Intent(HomeActivity.this, DiscountTimeActivity.class).
				putExtra("merchant_id", MApplication.getInstance().getTechnicianId()));

	}

	@OnClick(R.id.contact_info)
	public void onContactInfo(View v)
	{
		startActivity(new Intent(HomeActivity.this,
				MerchartBasicInfoActivity.class));
	}

	@OnClick(R.id.search)
	public void onSearch(View v)
	{
		startActivity(new Intent(HomeActivity.this, SearchActivity.class));
	}

	@OnClick(R.id.coupon_list)
	public void onCouponCode(View v)
	{
		startActivity(new Intent(HomeActivity.this, CouponCodeActivity.class));
	}
	
@OnClick(R.id.coupon_layout)
private void onCoupon(View v){
	startActivity(new Intent(HomeActivity.this, CouponActivity.class));
	
}
	// 跳转到会员界面
	@OnClick(R.id.member_text)
	private void member(View v)
	{
		startActivity(new Intent(HomeActivity.this, MemberActivity.class));
	}

	// 跳转到扫一扫
	@OnClick(R.id.scan)
	private void scan(View v)
	{
		// The scanned code comes back through onActivityResult under captureRequest.
		startActivityForResult(
				new Intent(HomeActivity.this, CaptureActivity.class),
				captureRequest);
	}

	// 账户结算跳转到账户界面
	@OnClick(R.id.cashLayout)
	private void cash(View v)
	{
		startActivity(new Intent(HomeActivity.this, AccountbalanceActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before initView and any request, because it fills the view fields that those
		// steps use.
		ViewUtils.inject(this);
		initView();
		
		// Starts the load chain: appointment status first, then merchant info and the screen data.
		getAppointmentStatue();
	
	}

	// 初始化效果
	private void initView()
	{
		// Star view ids in display order; stars[i] receives the view for star i+1.
		int img_id[] = { R.id.store_comment_star1, R.id.store_comment_star2,
				R.id.store_comment_star3, R.id.store_comment_star4,
				R.id.store_comment_star5 };
		for (int i = 0; i < img_id.length; i++)
		{
			stars[i] = (ImageView) findViewById(img_id[i]);//找到五角星
		}
		for (int i = 0; i < 5; i++)
		{
			// Resets all five stars to grey so that loadViewData only has to paint the full and
			// half stars.
			stars[i].setBackgroundResource(R.drawable.star_b_icon);//设置五角星为灰色
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results, and the super call as well, are skipped entirely; only an OK result
		// from the scanner copies its "code" extra into the input box.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == captureRequest)
			{
				String code = data.getStringExtra("code");
				codeEdit.setText(code);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void loadViewData()
	{
		// Shows done over done plus remaining; for example todayDoService 3 and todayServiceSum 5
		// display "3/8".
		todayCountTxt.setText(merchantInfo.getTodayDoService() + "/"
				+ (merchantInfo.getTodayServiceSum() + merchantInfo
						.getTodayDoService()));
		waitforServiceCountTxt
				.setText(merchantInfo.getWaitServiceOrderSum() + "");
		waitforConfirmCountTxt.setText(merchantInfo.getWaitAccepted() + "");
		// The loop runs while h is below the rating, so a fractional rating fills one star too
		// many: with 3.5 the loop fills indices 0 to 3, and the half-star step then repaints index
		// 3. With 4.0 it fills 0 to 3 and adds no half. The rating is expected to lie between 0
		// and 5 to fit the five slots.
		for (int h = 0; h < merchantInfo.getEvaluation(); h++)
		{
			stars[h].setBackgroundResource(R.drawable.fullstar_icon);//这里用于设置评价星数，通过setBackgroundResource方法，从后端接受到的平均评价进行设置背景。0 ~ (EvaluationStar - 1)设置为是实心，EvaluationStar 可能是半实心
		}

		if (merchantInfo.getEvaluation() - (int) merchantInfo.getEvaluation() > 0)//判断是否有半星的情况
		{
			// Overwrites the full star that the loop painted at index floor(rating), leaving, for
			// example, 3 full stars and 1 half star for 3.5.
			stars[(int) merchantInfo.getEvaluation()]
			      .setBackgroundResource(R.drawable.halfstar_icon);//设置半星
		}
		mUserName.setText(merchantInfo.getUserId());
		mMerchantTxt.setText(merchantInfo.getPlaceName());
		// The simple merchant info was just set to merchantInfo in getMerchantInfo, so the icon
		// name comes from the same response. A cached application bitmap is used when present;
		// otherwise a GetBitmapTask is built with the logo view and the file-server download
		// parameters.
		if (!TextUtils.isEmpty(MApplication.getInstance()
				.getSimpleMerchantInfo().getIconName()))
		{
			if (MApplication.getInstance().getAvatarBitmap() == null)
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name", MApplication.getInstance()
						.getSimpleMerchantInfo().getIconName());

				// Prints the full file-server request URL built from the same parameters.
				System.out.println(Constant.FilesServerUrl
						+ "?"
						+ GetBitmapTask.getStringParams(params));
				new GetBitmapTask(HomeActivity.this, store_produce_logo,
						params, MApplication.getInstance()
								.getSimpleMerchantInfo().getIconName());

			} else
			{
				store_produce_logo
						.setImageBitmap(GetBitmapTask
								.getRoundedCornerBitmap(MApplication
										.getInstance().getAvatarBitmap()));
			}

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return to this screen. The null checks are needed because on the first
		// resume the merchant request has usually not finished, and the application holds no
		// merchant info or bitmap yet.
		if (MApplication.getInstance().getSimpleMerchantInfo() != null
				&& MApplication.getInstance().getAvatarBitmap() != null)
		{
			store_produce_logo.setImageBitmap(GetBitmapTask
					.getRoundedCornerBitmap(MApplication.getInstance()
							.getAvatarBitmap()));
		}

	}

	private void getMerchantInfo()
	{
		String merchantId = MApplication.getInstance().getTechnicianId();
		HttpUtils httpUtil = new HttpUtils();

		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl
				+ "/" + merchantId,
				MerchantInfo.getApiParams(), new RequestCallBack<String>()
				{
					// Created in onStart; both result callbacks dismiss it, which relies on
					// onStart having run before them.
					LoadingDialog myDialog;

					@Override
					public void onStart()
					{
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "数据获取中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						BaseUtil.showToast(HomeActivity.this,
								"网络断开,请检查网络");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						Log.d("----------------get merchantinfo",
								responseInfo.result);
						try
						{
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject
									.getString("message");
							if (code.equals("0"))
							{
								// Stored both here and in the application, so loadViewData and the
								// other screens read the same object.
								merchantInfo = MerchantInfo
										.jsonToMerchantInfo(jsonObject
												.getJSONObject("resultData"));

								MApplication.getInstance()
										.setSimpleMerchantInfo(merchantInfo);
								// 加载界面数据
								loadViewData();

							}
							else if (code.equals("90002")) {
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
							}
							else
							{
								BaseUtil.showToast(HomeActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						}
						catch (Exception e)
						{
							Log.d("---------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	// 发送网络请求，搜索服务核销码，构造列表将搜索条件添加到列表中，最后调用工具类
	// 用于生成sign，设置好RequestParams，再通过HttpUtils工具发送请求
	private void searchServiceCode()
	{
		// The same list goes into the body and into the sign computation, so the sign covers
		// exactly these pairs in this order, signed with an empty second argument.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_merchant_service_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		// Status 5, search type 2, page 1 and page size 10 are fixed, so at most the first ten
		// matches are fetched, and only the first is used.
		valuePairs.add(new BasicNameValuePair("order_status", "5"));
		valuePairs.add(new BasicNameValuePair("search_type", "2"));
		valuePairs.add(new BasicNameValuePair("search_content", codeEdit
				.getText().toString().trim()));
		valuePairs.add(new BasicNameValuePair("current_page_num", "1"));
		valuePairs.add(new BasicNameValuePair("page_size", "10"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params,
				new RequestCallBack<String>()
				{
					LoadingDialog myDialog;

					@Override
					public void onStart()
					{
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(HomeActivity.this, "网络未连接", 1000)
								.show();
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						Log.d("----------------serviceOrder", responseInfo.result);
						try
						{
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0"))
							{
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								int total = resultData.getInt("total");
								// The early return skips the dismiss at the end of the try, so the
								// dialog has to be dismissed here first.
								if (total == 0)
								{
									Toast.makeText(HomeActivity.this,
											"没有查询到该核销码的订单", 1000).show();
									myDialog.dismiss();
									return;
								}

								// Only element 0 is forwarded, as separate string extras, together
								// with a fixed appOrderStatus "8" and a tag of 2.
								serviceOrder = ServiceOrderInfo
										.JsonToServiceOrder(resultData);
								// 携带服务订单详情信息跳转到服务订单详情界面
								Intent intent = new Intent(HomeActivity.this,
										ServiceOrderDetailActivity.class);
								intent.putExtra("orderId", serviceOrder.get(0)
										.getOrderId());
								intent.putExtra("licenseNumber", serviceOrder
										.get(0).getLicenseNumber());
								intent.putExtra("serviceTime", serviceOrder.get(0)
										.getServiceTime());
								intent.putExtra("model", serviceOrder.get(0)
										.getModel());
								intent.putExtra("salesName", serviceOrder.get(0)
										.getSalesName());
								intent.putExtra("styleYear", serviceOrder.get(0)
										.getStyleYear());
								intent.putExtra("brand", serviceOrder.get(0)
										.getBrand());
								intent.putExtra("series", serviceOrder.get(0)
										.getSeries());
								intent.putExtra("appOrderStatus", "8");
								intent.putExtra("tag", 2);
								// The code is read again from the input box when the response
								// arrives, so the detail screen gets the box's current text.
								intent.putExtra("codeText", codeEdit.getText()
										.toString().trim());

								HomeActivity.this.startActivity(intent);
							}
							else if (code.equals("90002")) {
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
							}
							else
							{
								BaseUtil.showToast(HomeActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						}
						catch (Exception e)
						{
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}

					}
				});
	}

	// 发送网络请求，搜索优惠券核销码
	// 查询，构造列表将搜索条件添加到列表中，最后调用工具类
	// 用于生成sign，设置好RequestParams，再通过HttpUtils工具发送请求
	private void searchCouponCode()
	{
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_merchant_coupon_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("order_status", "5"));
		valuePairs.add(new BasicNameValuePair("search_type", "2"));
		valuePairs.add(new BasicNameValuePair("search_content", codeEdit
				.getText().toString().trim()));
		valuePairs.add(new BasicNameValuePair("current_page_num", "1"));
		valuePairs.add(new BasicNameValuePair("page_size", "10"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params,
				new RequestCallBack<String>()
				{
					LoadingDialog myDialog;

					@Override
					public void onStart()
					{
						super.onStart();
						myDialog = new LoadingDialog(HomeActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						BaseUtil.showToast(HomeActivity.this,"网络异常，请稍后重试");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						Log.d("----------------couponOrder", responseInfo.result);
						try
						{
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							List<CouponOrderInfo> couponOrderList;
							if (code.equals("0"))
							{
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								int total=resultData.getInt("total");
								// As in the service search, this path returns early and must
								// dismiss the dialog itself.
								if(total==0){
									BaseUtil.showToast(HomeActivity.this,
											"没有查询到该核销码的订单");
									myDialog.dismiss();
									return;
								}
								
								couponOrderList = CouponOrderInfo
										.JsonToCouponOrder(resultData);
								// 携带优惠券订单详情信息跳转到优惠券订单详情界面
								Intent intent = new Intent(HomeActivity.this,
										CouponOrderDetailActivity.class);
								// The whole first coupon order goes in one extra, which compiles
								// only because CouponOrderInfo is Serializable or Parcelable.
								intent.putExtra("couponOrder",
										couponOrderList.get(0));
								intent.putExtra("codeText", codeEdit.getText()
										.toString().trim());
								// Tells the detail screen that it was opened from this home
								// screen.
								intent.putExtra("from", "HomeActivity");
								HomeActivity.this.startActivity(intent);
							}
							else if (code.equals("90002")) {
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
							}
							else
							{
								BaseUtil.showToast(HomeActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						}
						catch (Exception e)
						{
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}

					}
				});

	}
}
