/*
 * Shows the technician's service orders in a paged list split into three status tabs, fetched from
 * the orders server with a signed POST. Each tab click or resume empties the list, marks one tab
 * button as pressed, sets appOrderStatus and currentTab, and requests page 1. onSuccess either
 * replaces the list (when it is empty) or appends to it, then HasFootView decides whether the
 * footer may load more and advances currentPageNum. The sift screen returns filter values through
 * onActivityResult, and the next onResume applies them when it reloads. serviceOrder is shared by
 * the request callback, the adapter and the item click handler.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.belleren.baoyanghuitechnician.entity.ServiceOrderInfo;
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

/**
 * Implements the list listener so that a load-more at the footer calls onLoadMore for the next
 * page.
 */
@ContentView(R.layout.activity_service_order)
public class ServiceOrderActivity extends Activity implements XListView.IXListViewListener{

	@ViewInject(R.id.lv_service_order)
	private XListView serviceOrderList;
	private ServiceOrderAdapter serviceAdapter;
	/**
	 * Holds the rows shown. onSuccess may swap in a new list object, so the adapter and the click
	 * handler must read this field rather than an earlier copy.
	 */
	private List<ServiceOrderInfo> serviceOrder;
	private int pageSize=20;
	/**
	 * Next page to ask for on load more. HasFootView raises it after each page, and onSuccess
	 * resets it to 1 when the list was empty.
	 */
	private int currentPageNum=1;
	/**
	 * Row count the server reports for the current query. It is compared with the list size to
	 * decide whether more pages remain.
	 */
	private int total;
	/**
	 * Status code of the selected tab: "0" for tab 1, "8" for tab 2 and "2" for tab 3. It is sent
	 * as app_order_status and passed to the detail screen.
	 */
	private String appOrderStatus="0"; 
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.ll_contact_sift)
	private LinearLayout sift;
	@ViewInject(R.id.btn_determined)
	private Button determined;
	@ViewInject(R.id.btn_undetermine)
	private Button undetermine;
	@ViewInject(R.id.btn_complete)
	private Button complete;
	/**
	 * Tab label from the launching intent. initView reads it, and onResume applies it once and
	 * then clears it.
	 */
	private String tag;
	@OnClick(R.id.iv_contact_back)
	private void back(View view){
		finish();
	}
	/**
	 * Set when the sift screen returns a result. From then on, each request carries the stored
	 * filter values.
	 */
	private boolean filter;
	private String filterStartTime;
	private String filterEndTime;
	private String filterPayType;
	private String filterLicenseNumber;
	@OnClick(R.id.ll_contact_sift)
	private void sift(View view){
		// Passes the current filters in so the sift screen can show them; request code 100.
		Intent intent=new Intent(this, ServiceOrderSift.class);
		intent.putExtra("startTime", filterStartTime);
		intent.putExtra("endTime",filterEndTime );
		intent.putExtra("payType", filterPayType);
		intent.putExtra("licenseNumber", filterLicenseNumber);
		startActivityForResult(intent, 100);
	}
	
	@OnClick(R.id.btn_determined)
	private void determined(View view){
		// Clearing first makes the response replace the list instead of appending to the other
		// tab's rows; the list is told at once, so it shows no row it no longer holds.
		serviceOrder.clear();
		loadViewData();
		determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn_pressed);
		determined.setTextColor(this.getResources().getColor(R.color.white));
		undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		// Status "8" and currentTab 2 must change together, since onResume rebuilds the tab from
		// currentTab.
		appOrderStatus="8";
		currentTab=2;
		// Order status "5", search type "1", page "1" and page size "20" are the same in every tab
		// and in onResume; only the last argument differs.
		initData("5", "1", "1", "20","8");
	}
	
	@OnClick(R.id.btn_undetermine)
	private void undetermine(View view){
		serviceOrder.clear();
		loadViewData();
		determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		undetermine.setTextColor(this.getResources().getColor(R.color.white));
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		appOrderStatus="0";
		currentTab=1;
		initData("5", "1", "1", "20","0");
	}
	
	@OnClick(R.id.btn_complete)
	private void complete(View view){
		serviceOrder.clear();
		loadViewData();
		determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
		complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		complete.setTextColor(this.getResources().getColor(R.color.white));
		appOrderStatus="2";
		currentTab=3;
		initData("5", "1", "1", "20","2");
	}
	
	/**
	 * Selected tab, 1 to 3. onResume uses it to restore the tab when no intent tag is pending, and
	 * it is sent to the detail screen as "tag".
	 */
	private int currentTab=1;
	LoadingDialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// cancelAll removes the notifications this app has posted, once, when the screen is
		// created.
		NotificationManager notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh empty list makes onSuccess take its replace branch and reset the page to 1, so
		// returning from another screen reloads page one instead of appending.
		serviceOrder=new ArrayList<ServiceOrderInfo>();
		loadViewData();
		// An intent tag picks the tab on the first resume. A tag matching none of the three labels
		// leaves the list empty and sends no request.
		if(!TextUtils.isEmpty(tag)){
			if(tag.equals("待确认")){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
				determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
				undetermine.setTextColor(this.getResources().getColor(R.color.white));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
				complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				appOrderStatus="0";
				currentTab=1;
				initData("5", "1", "1", "20",appOrderStatus);
			}else if(tag.equals("待服务")){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn_pressed);
				determined.setTextColor(this.getResources().getColor(R.color.white));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
				undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
				complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				appOrderStatus="8";
				currentTab=2;
				initData("5", "1", "1", "20",appOrderStatus);
			}else if(tag.equals("完成")){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
				determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
				undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
				complete.setTextColor(this.getResources().getColor(R.color.white));
				appOrderStatus="2";
				currentTab=3;
				initData("5", "1", "1", "20",appOrderStatus);
			}
		}else{
			// Later resumes, such as a return from the detail or sift screen, reload the tab that
			// was last selected, now with any filters onActivityResult stored.
			if(currentTab==1){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
				determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
				undetermine.setTextColor(this.getResources().getColor(R.color.white));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
				complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				appOrderStatus="0";
				initData("5", "1", "1", "20",appOrderStatus);
			}else if(currentTab==2){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn_pressed);
				determined.setTextColor(this.getResources().getColor(R.color.white));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
				undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
				complete.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				appOrderStatus="8";
				initData("5", "1", "1", "20",appOrderStatus);
			}else if(currentTab==3){
				determined.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
				determined.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				undetermine.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
				undetermine.setTextColor(this.getResources().getColor(R.color.bg_main_color));
				complete.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
				complete.setTextColor(this.getResources().getColor(R.color.white));
				appOrderStatus="2";
				initData("5", "1", "1", "20",appOrderStatus);
			}
		}
		// Clearing the tag makes every later resume fall back to currentTab.
		tag="";
	}
	
	private void initView(){
		tag=getIntent().getStringExtra("tag");
		title.setText("服务订单");
		sift.setVisibility(View.VISIBLE);
		// Pull-to-refresh is off, which is why onRefresh is empty; paging goes through the
		// footer's load-more, which calls onLoadMore.
		serviceOrderList.setPullRefreshEnable(false);
		serviceOrderList.setXListViewListener(this);
		serviceOrderList.setAutoLoadEnable(true);
		serviceOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's header row shifts positions by one
				Intent intent=new Intent(ServiceOrderActivity.this, ServiceOrderDetailActivity.class);
				intent.putExtra("orderId",serviceOrder.get(position-1).getOrderId());
				intent.putExtra("licenseNumber",serviceOrder.get(position-1).getLicenseNumber());
				intent.putExtra("serviceTime",serviceOrder.get(position-1).getServiceTime());
				intent.putExtra("model",serviceOrder.get(position-1).getModel());
				intent.putExtra("series",serviceOrder.get(position-1).getSeries());
				intent.putExtra("styleYear",serviceOrder.get(position-1).getStyleYear());
				intent.putExtra("brand",serviceOrder.get(position-1).getBrand());
				// appOrderStatus and currentTab describe the tab showing now, not the row's own
				// status.
				intent.putExtra("appOrderStatus",appOrderStatus );
				intent.putExtra("payPrice",serviceOrder.get(position-1).getPayPrice()+"");
				intent.putExtra("salesName",serviceOrder.get(position-1).getSalesName());
				intent.putExtra("tag", currentTab);
				startActivity(intent);
			}
		});
	}
	private void initData(String orderStatus,String searchType,String currentPageNum,String pageSize, String appOrderStatus){
		// A new dialog is shown for each request and dismissed in both the failure and success
		// callbacks; touching outside cannot close it.
		myDialog=new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.show();
		List<NameValuePair> valuePairs =new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_merchant_service_orders"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("order_status", orderStatus));
		valuePairs.add(new BasicNameValuePair("search_type", searchType));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPageNum));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize));
		valuePairs.add(new BasicNameValuePair("app_order_status", appOrderStatus));
		if(filter){
			if(!TextUtils.isEmpty(filterStartTime)){
				// Dates from the sift screen are widened to whole days: the start gets 00:00:00
				// and the end gets 23:59:00, so one chosen day spans midnight to 23:59.
				valuePairs.add(new BasicNameValuePair("start_time", filterStartTime+" 00:00:00"));
			}
			if(!TextUtils.isEmpty(filterEndTime)){
				valuePairs.add(new BasicNameValuePair("end_time", filterEndTime+" 23:59:00"));
			}
			if(!TextUtils.isEmpty(filterPayType)){
				// The pay type label maps to a server code: offline to "3" and online to "11".
				// "全部" and any other label send an empty pay_type.
				String pType="";
				if(filterPayType.equals("线下支付")){
					pType="3";
				}else if(filterPayType.equals("线上支付")){
					pType="11";
				}else if(filterPayType.equals("全部")){
					pType="";
				}
				valuePairs.add(new BasicNameValuePair("pay_type", pType));
			}
			if(!TextUtils.isEmpty(filterLicenseNumber)){
				valuePairs.add(new BasicNameValuePair("license_number", filterLicenseNumber));
			}
		}
		RequestParams params=new RequestParams();
		params.addBodyParameter(valuePairs);
		// getSignString receives the finished pair list, so any new request pair belongs above
		// this line.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil=new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params, new RequestCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				showMsg("网络未连接");
				myDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				myDialog.dismiss();
				Log.d("----------------serviceOrder", responseInfo.result);
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					String code=jsonObject.getString("code");
					jsonObject.getString("message");
					if(code.equals("0")){
						JSONObject resultData=jsonObject.getJSONObject("resultData");
						// The total is stored before the list changes, because HasFootView
						// compares the new size against it.
						total=resultData.getInt("total");
						// An empty list means page one of a fresh load: the page is reset and the
						// parsed list becomes the new list object; otherwise the rows are a
						// further page and are appended. Example with total 45: the first load
						// gives 20 rows, and since 20<45 the page moves to 2; the next loads reach
						// 40 and then 45, and at 45 the footer is turned off.
						if(serviceOrder.size()==0){
							ServiceOrderActivity.this.currentPageNum=1;
							serviceOrder=ServiceOrderInfo.JsonToServiceOrder(resultData);
						}else{
							serviceOrder.addAll(ServiceOrderInfo.JsonToServiceOrder(resultData));
						}
						serviceOrderList.stopLoadMore();
						// HasFootView must run after the list is updated, since it compares the
						// new size with total and advances currentPageNum.
						serviceOrderList.setPullLoadEnable(HasFootView());
						// Hands the adapter the current list, which may be a new object after the
						// replace branch.
						loadViewData();
					}else if(code.equals("90002")){
						startActivity(new Intent(ServiceOrderActivity.this, LoginActivity.class));
					}else{
						BaseUtil.showToast(ServiceOrderActivity.this, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					Log.d("-------", e.toString());
					// Parse errors are only logged, and stopLoadMore is still called so the
					// footer's load ends as it does on success.
					serviceOrderList.stopLoadMore();
				}
			}});
	}

	/**
	 * Returns true only when the list holds some rows but fewer than total. As a side effect it
	 * moves currentPageNum to the next page, so calling it twice for one response would skip a
	 * page.
	 */
	private boolean HasFootView(){
		boolean hasFootView=false;
		if((serviceOrder.size()!=0)&&(serviceOrder.size()<total)){
			hasFootView=true;
			currentPageNum++;
		}else{
			hasFootView= false;
		}
		return hasFootView;
	}
	/**
	 * The adapter is created on the first call. After that it is only given the current list and
	 * told to refresh.
	 */
	private void loadViewData(){
		// The list field is replaced with a new object on some responses, so setDatas runs on
		// every call, not only when the adapter is created.
		if(serviceAdapter==null){
			serviceAdapter=new ServiceOrderAdapter(this,serviceOrder);
			serviceOrderList.setAdapter(serviceAdapter);
			serviceAdapter.setDatas(serviceOrder);
		}else{
			serviceAdapter.setDatas(serviceOrder);
			serviceAdapter.notifyDataSetChanged();
		}
	}
	
	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onRefresh() {}
	@Override
	public void onLoadMore() {
		// HasFootView has already advanced currentPageNum, so this asks for the page after the
		// last one shown, with the current tab's status and any stored filters.
		initData("5", "1",currentPageNum+"","20",appOrderStatus);
	}
	/**
	 * Binds each order to a row. It reads the list given through setDatas, which must be the same
	 * one the activity's click handler indexes.
	 */
	class ServiceOrderAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private List<ServiceOrderInfo> datas;
		private Context mContext;
		
		public ServiceOrderAdapter(Context context,List<ServiceOrderInfo> datas) {
			this.mContext=context;
			this.datas=datas;
			mInflater=LayoutInflater.from(mContext);
		}
		
		public void setDatas(List<ServiceOrderInfo> datas){
			this.datas=datas;
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the order; code that needs the order reads
			// the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
			// when no view is passed in.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.service_order_item, null);
				holder=new ViewHolder();
				holder.mAppoinment=(TextView) convertView.findViewById(R.id.tv_appointment);
				holder.mPayment=(TextView) convertView.findViewById(R.id.tv_payment);
				holder.mCarAppoint=(TextView) convertView.findViewById(R.id.tv_car_appoint);
				holder.mCarTypeAppoint=(TextView) convertView.findViewById(R.id.tv_cartype_appoint);
				holder.mOrderContent=(TextView) convertView.findViewById(R.id.tv_order_content);
				holder.mAccount=(TextView) convertView.findViewById(R.id.tv_account);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.mAppoinment.setText(datas.get(position).getServiceTime());
			// Pay type "3" is shown as offline in red, and any other non-empty code as online. An
			// empty code leaves the label as it was.
			if(!TextUtils.isEmpty(datas.get(position).getPayType())){
				if(datas.get(position).getPayType().equals("3")){
					holder.mPayment.setText("线下支付");
					holder.mPayment.setTextColor(ServiceOrderActivity.this.getResources().getColor(R.color.red));
				}else{
					holder.mPayment.setText("线上支付");
					holder.mPayment.setTextColor(ServiceOrderActivity.this.getResources().getColor(R.color.bg_main_color));
				}
			}
			holder.mCarAppoint.setText(datas.get(position).getLicenseNumber());
			holder.mCarTypeAppoint.setText(datas.get(position).getStyleYear()+" "+datas.get(position).getModel()+" "+datas.get(position).getBrand()+" "+datas.get(position).getSeries()+" "+datas.get(position).getSalesName());
			// Only the first order item's category is shown; rows with no items leave this text
			// unchanged.
			if(datas.get(position).getOrderItem().size()!=0){
				holder.mOrderContent.setText(datas.get(position).getOrderItem().get(0).getItemCategory());
			}
			// The price string is parsed and shown with two decimals, so "128.5" becomes "128.50"
			// followed by 元.
			double price=Double.parseDouble(datas.get(position).getOrderPrice());
			holder.mAccount.setText(String.format("%.2f", price)+"元");
			return convertView;
		}
		
		class ViewHolder{
			private TextView mAppoinment;
			private TextView mPayment;
			private TextView mCarAppoint;
			private TextView mCarTypeAppoint;
			private TextView mOrderContent;
			private TextView mAccount;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This tests the result code, not the request code: the sift screen signals applied
		// filters by returning 100. onActivityResult runs before onResume, so the reload there
		// already uses these values.
		if(100==resultCode){
			filter=true;
			filterStartTime=data.getExtras().getString("startTime");
			filterEndTime=data.getExtras().getString("endTime");
			filterPayType=data.getExtras().getString("payType");
			filterLicenseNumber=data.getExtras().getString("licenseNumber");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
