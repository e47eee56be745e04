/*
 * Searches a technician's coupon orders or service orders by text and shows the matches in one
 * paged list. Tapping a row opens a detail screen. A popup under the search bar sets the category
 * for the next search. The search icon copies that category into orderCategory, resets paging,
 * clears both lists, and search() sends the signed POST for it. Each successful response replaces
 * or extends the list; HasFootView then switches load-more on or off and advances the page, and
 * loadViewData rebinds the adapter. Reaching the list end calls onLoadMore, which repeats search()
 * with the advanced page and whatever text is in the box at that moment.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.belleren.baoyanghuitechnician.entity.CouponOrderInfo;
import com.belleren.baoyanghuitechnician.entity.ServiceOrderInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.CouponOrderAdapter;
import com.belleren.baoyanghuitechnician.ui.adapter.ServiceOrderAdapter;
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
 * Serves as its own listener for the category popup's rows and for the XListView's load-more and
 * refresh; taps on order rows go to a separate listener set in initView.
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	@ViewInject(R.id.menu_txt)
	private TextView menuTxt;
	/**
	 * Reloaded from resources each time the popup opens; onItemClick indexes it by the tapped
	 * row's position.
	 */
	private String[] searchCategory; // 要搜索的类别
	/**
	 * Holds only the newest popup, since searchMenu builds a fresh one per tap; onItemClick
	 * dismisses this one.
	 */
	private PopupWindow popMenu;
	@ViewInject(R.id.lv_service_order)
	private XListView mOrderList;
	private ServiceOrderAdapter serviceAdapter;
	private CouponOrderAdapter couponOrderAdapter;
	/**
	 * Both lists are shared by the requests and the adapters, and a response that arrives while a
	 * list is empty swaps in a new list object, so the adapter has to be handed the field again
	 * through setDatas.
	 */
	private List<ServiceOrderInfo> serviceOrder;
	private List<CouponOrderInfo> couponOrder;
	@ViewInject(R.id.search_edit)
	private EditText searchEdit;
	/**
	 * Server-side match count from the latest successful response of either category; HasFootView
	 * compares the current list's size with it.
	 */
	private int total;
	/**
	 * The category of the orders shown, taken from the popup row index at each search, so the
	 * order of home_drop_array must match COUPON_ORDER (0) and SERVICE_ORDER (1).
	 */
	private int orderCategory = 0; // 订单类别默认是优惠券订单
	private int pickedCategory = 0; // the popup's pick, for the next search
	private final static int COUPON_ORDER = 0;
	private final static int SERVICE_ORDER = 1;
	private int pageSize = 20;
	/**
	 * One-based, set back to 1 by each new search and raised only by HasFootView once a page has
	 * arrived and more remain.
	 */
	private int currentPageNum = 1;
	private String appOrderStatus = " ";
	/**
	 * True from a search-icon tap until the next load-more; it makes loadViewData set the adapter
	 * again so the list starts afresh, while load-more only notifies so the rows already shown
	 * keep their place.
	 */
	private boolean isSearch = false;
	
	@OnClick(R.id.iv_search)
	private void onSearch(View view) {
		isSearch = true;
		// orderCategory changes only here, so row taps, paging and binding keep using the category
		// whose results are on screen until a new search begins.
		orderCategory = pickedCategory;
		// A new search restarts at page 1 and empties both lists, so the next response takes the
		// replace branch instead of appending; the list is told at once, so it shows no row it no
		// longer holds.
		currentPageNum = 1;
		serviceOrder.clear();
		couponOrder.clear();
		loadViewData();
		search();
	}
	
	/**
	 * Sends the request for orderCategory with currentPageNum and the trimmed box text; a category
	 * other than 0 or 1 sends nothing.
	 */
	private void search() {
		switch (orderCategory) {
		case COUPON_ORDER:
			searchCouponOrder(currentPageNum, searchEdit.getText().toString().trim());
			break;
		case SERVICE_ORDER:
			searchServiceOrder(currentPageNum, searchEdit.getText().toString().trim());
			break;
		default:
			break;
		}
	}


	@OnClick(R.id.linearLayout_search)
	public void searchMenu(final View view) {
		// A new list and popup are built on every tap; the popup is as wide as the tapped bar and
		// is created focusable, so it takes touches until it is dismissed.
		ListView categoryList = new ListView(this);
		searchCategory = getResources().getStringArray(R.array.home_drop_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_textview_item, searchCategory);
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(this);
		categoryList.setSelector(getResources().getDrawable(R.drawable.layout_btn));
		popMenu = new PopupWindow(categoryList, view.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.main_frame_bg));
		// 依赖指定的view,附着在view下面
		popMenu.showAsDropDown(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields that initView uses, so it has to run before initView.
		ViewUtils.inject(this); // 注解
		initView();
	}

	private void initView() {
		// Pull-to-refresh stays off, which matches the empty onRefresh below.
		mOrderList.setPullRefreshEnable(false); // 设置不能刷新
		mOrderList.setXListViewListener(this);
		mOrderList.setAutoLoadEnable(true); // 能自动加载刷新
		// Created here, before any search-icon tap can reach onSearch, which clears them.
		serviceOrder = new ArrayList<ServiceOrderInfo>();
		couponOrder  = new ArrayList<CouponOrderInfo>();
		mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击订单列表项
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				switch (orderCategory) {
				case COUPON_ORDER:
					intent = new Intent(SearchActivity.this,
							CouponOrderDetailActivity.class);
					// Rows are indexed one below the list position, so the row at position 1 is
					// element 0 of the list for the category on screen.
					intent.putExtra("couponOrder", couponOrder.get(position-1));
					startActivity(intent);
					break;
				case SERVICE_ORDER:
					// 启动服务订单详情Activity,传入当前选中的订单orderId
					intent = new Intent(SearchActivity.this,
							ServiceOrderDetailActivity.class);
					intent.putExtra("orderId", serviceOrder.get(position-1).getOrderId());
					intent.putExtra("licenseNumber",serviceOrder.get(position-1).getLicenseNumber() );
					intent.putExtra("serviceTime", serviceOrder.get(position-1).getServiceTime());
					intent.putExtra("model", serviceOrder.get(position-1).getModel());
					intent.putExtra("series", serviceOrder.get(position-1).getSeries());
					intent.putExtra("styleYear", serviceOrder.get(position-1).getStyleYear());
					intent.putExtra("brand", serviceOrder.get(position-1).getBrand());
					intent.putExtra("appOrderStatus", serviceOrder.get(position-1).getOrderStatus());
					intent.putExtra("payPrice", serviceOrder.get(position-1).getPayPrice()+"");
					intent.putExtra("salesName", serviceOrder.get(position-1).getSalesName());
					// Status "8" gives tag 2, status "2" gives tag 3, and any other status gives
					// 1.
					intent.putExtra("tag", "8".equals(serviceOrder.get(position-1).getOrderStatus()) ? 2 : "2".equals(serviceOrder.get(position-1).getOrderStatus()) ? 3 : 1);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Builds the service-order query for one page, signs it and posts it; the response either
	 * starts or extends serviceOrder.
	 */
	private void searchServiceOrder(int currentPageNum,
			String search_content) {
		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("operate", "GET"));
		apiParams.add(new BasicNameValuePair("request_content",
				"get_merchant_service_orders")); // 请求动作
		apiParams.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		apiParams.add(new BasicNameValuePair("usercode",
				MApplication.getInstance().getUserCode()));
		apiParams.add(new BasicNameValuePair("search_type", "5"));
		apiParams.add(new BasicNameValuePair("order_status", "5"));
		apiParams.add(new BasicNameValuePair("current_page_num",
				currentPageNum + ""));
		apiParams.add(new BasicNameValuePair("page_size", pageSize + ""));
		apiParams.add(new BasicNameValuePair("search_content", search_content));// 搜索内容
		RequestParams params = new RequestParams();
		// The sign is derived from this same name/value list, so it must be computed after every
		// parameter has been added.
		params.addBodyParameter(apiParams);
		// 签名
		params.addBodyParameter("sign", StringUtil.getSignString(apiParams, ""));
		// 启动异步网络获取订单信息
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params,
				new RequestCallBack<String>() {
					// Created in onStart and dismissed on every outcome; the failure and success
					// paths expect it to exist.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						// 弹出等待对话框
						myDialog = new LoadingDialog(SearchActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(SearchActivity.this, "网络未连接");
						myDialog.dismiss();
					}

					// 成功返回后填充订单信息
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------serviceOrder",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							// The value is not used, but a response without "message" throws here
							// and lands in the catch, which only dismisses the dialog and stops
							// load-more.
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								total = resultData.getInt("total");

								// An empty list means a fresh search, so the first page replaces
								// the field with the parsed list and later pages are appended to
								// it; loadViewData then passes whichever object is current to the
								// adapter.
								if (serviceOrder.size() == 0) {
									serviceOrder = ServiceOrderInfo
											.JsonToServiceOrder(resultData);
								} else {
									serviceOrder.addAll(ServiceOrderInfo
											.JsonToServiceOrder(resultData));
								}
								mOrderList.stopLoadMore(); // 停止加载更多
								// HasFootView also advances currentPageNum, so it must run exactly
								// once for each page that arrives.
								mOrderList.setPullLoadEnable(HasFootView()); // 如果本地订单不少于服务器订单数量，则设置为没有更多
								loadViewData(); // 填充
							} else if (code.equals("90002")) {
								// This code opens the login screen, leaves the list as it was, and
								// still dismisses the dialog below.
								startActivity(new Intent(SearchActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(SearchActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
							mOrderList.stopLoadMore();
						}
					}
				});
	}
	
	/**
	 * Follows the same request and response flow as searchServiceOrder, but with the coupon
	 * request name, CouponOrderInfo parsing and the couponOrder list; HasFootView and loadViewData
	 * treat both categories alike, so the two methods have to stay in step.
	 */
	private void searchCouponOrder(int currentPageNum,
			String search_content) {
		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("operate", "GET"));
		apiParams.add(new BasicNameValuePair("request_content",
				"get_merchant_coupon_orders"));
		apiParams.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		apiParams.add(new BasicNameValuePair("usercode",
				MApplication.getInstance().getUserCode()));
		apiParams.add(new BasicNameValuePair("order_status", "5"));
		apiParams.add(new BasicNameValuePair("search_type", "5"));
		apiParams.add(new BasicNameValuePair("current_page_num",
				currentPageNum + ""));
		apiParams.add(new BasicNameValuePair("page_size", pageSize + ""));
		apiParams.add(new BasicNameValuePair("search_content", search_content));// 搜索内容
		RequestParams params = new RequestParams();
		params.addBodyParameter(apiParams);
		// 签名
		params.addBodyParameter("sign", StringUtil.getSignString(apiParams, ""));
		// 启动异步网络获取订单信息
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.OrdersServerUrl, params,
				new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						// 弹出等待对话框
						myDialog = new LoadingDialog(SearchActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						BaseUtil.showToast(SearchActivity.this, "网络未连接");
						myDialog.dismiss();
					}

					// 成功返回后填充订单信息
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------couponOrder",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								total = resultData.getInt("total");

								// An empty list marks the first page of a search, so it is
								// replaced here and appended to later.
								if (couponOrder.size() == 0) {
									couponOrder = CouponOrderInfo.JsonToCouponOrder(resultData);
								} else {
									couponOrder.addAll(CouponOrderInfo.JsonToCouponOrder(resultData));
								}
								mOrderList.stopLoadMore(); // 停止加载更多
								mOrderList.setPullLoadEnable(HasFootView()); // 如果本地订单不少于服务器订单数量，则设置为没有更多
								loadViewData(); // 填充
							} else if (code.equals("90002")) {
								startActivity(new Intent(SearchActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(SearchActivity.this,
										jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
							mOrderList.stopLoadMore();
						}
					}
				});
	}
	
	// 加载更多时，判断是否有脚部视图
	private boolean HasFootView() {
		boolean hasFoot = false;
		// Decides load-more for the current category and advances the page when more remain.
		// Example with total 45 and pageSize 20: after page 1, 20 < 45 gives true and page 2;
		// after page 2, 40 gives true and page 3; after page 3, 45 >= 45 gives false and paging
		// stops. An empty result also gives false.
		switch (orderCategory) {
		case COUPON_ORDER:
			if (couponOrder.size() == 0 || couponOrder.size() >= total) {
				hasFoot = false;
			} else {
				hasFoot = true;
				currentPageNum++; // 页码增1
			}
			break;
		case SERVICE_ORDER:
			if(serviceOrder.size() == 0 || serviceOrder.size() >= total){
				hasFoot = false;
			}else{
				hasFoot = true;
				currentPageNum ++;
			}
			break;
		default:
			break;
		}
		return hasFoot;
	}

	// 填充订单信息
	private void loadViewData() {
		// Binds the list of the current category. The first call creates and sets its adapter.
		// After that, a new search sets the adapter again, while load-more only notifies. setDatas
		// runs on every path because the list field may now be a different object.
		switch (orderCategory) {
		case COUPON_ORDER:
			if (couponOrderAdapter == null) {
				couponOrderAdapter = new CouponOrderAdapter(SearchActivity.this, couponOrder);
				mOrderList.setAdapter(couponOrderAdapter);
				couponOrderAdapter.setDatas(couponOrder, "5");
			} else {
				if (isSearch) {
					couponOrderAdapter.setDatas(couponOrder, "5");
					mOrderList.setAdapter(couponOrderAdapter);
				} else {
					couponOrderAdapter.setDatas(couponOrder, "5");
					couponOrderAdapter.notifyDataSetChanged();
				}
			}
			break;
		case SERVICE_ORDER:
			if (serviceAdapter == null) {
				serviceAdapter = new ServiceOrderAdapter(SearchActivity.this,
						serviceOrder);
				mOrderList.setAdapter(serviceAdapter);
				serviceAdapter.setDatas(serviceOrder);
			} else {
				if (isSearch) {
					serviceAdapter.setDatas(serviceOrder);
					mOrderList.setAdapter(serviceAdapter);
				} else {
					serviceAdapter.setDatas(serviceOrder);
					serviceAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives only rows of the category popup, because the order list has its own listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a category only changes the hint, label and the category of the next search;
		// results already on screen, their rows and their load-more stay as they are until then.
		searchEdit.setHint("搜索" + searchCategory[position] + "号或者名称");
		menuTxt.setText(searchCategory[position]);
		popMenu.dismiss();
		pickedCategory = position;
	}

	/**
	 * Left empty because pull-to-refresh is switched off in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// 如果有脚部视图，说明还有更多订单,可以加载更多
		isSearch = false;
		// The page number was already advanced by HasFootView after the previous page, and
		// isSearch is now false, so the new rows are appended in place.
		search();
	}
}
