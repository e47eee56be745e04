/*
 * Lists coupons from the coupon server in pages of twenty, lets the user pick one, and hands it
 * back to the calling screen. onCreate loads page 1, which replaces the list and fixes the total.
 * Each load-more fetches the next page and appends it, and hasFootView keeps load-more on while
 * fewer coupons are held than the total. The adapter reports picks through onItemSelected, and the
 * send button returns the last picked coupon, or null if none, with RESULT_OK before finishing.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.belleren.baoyanghuitechnician.entity.CouponInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.SelectCouponAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_select_coupon)
public class SelectCouponActivity extends Activity implements XListView.IXListViewListener,
		SelectCouponAdapter.mItemSelectListener {
	
	@ViewInject(R.id.coupon_listview)
	private XListView data_Listview;
	private SelectCouponAdapter couponAdapter;
	/**
	 * Shared with the adapter; the first page swaps in a new list, so setDataList is called again
	 * after every response.
	 */
	private List<CouponInfo> dataList = new ArrayList<CouponInfo>();
	/**
	 * Null until the adapter reports a selection, and again after it reports an unselect (null);
	 * the last reported coupon wins.
	 */
	private CouponInfo selectedCoupon;                         //保存当前选中的coupon
	private int mPageSize = 20;
	private int mCurrentPage = 1;
	/**
	 * Set only from the first page's response; until then it is 0, so hasFootView would give
	 * false.
	 */
	private int mTotalNum;
	

	@OnClick(R.id.btn_title_back)
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initData(true,1);
	}

	private void initView() {
		//initTitleView
		findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.top_save_btn).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.top_save_btn)).setText("发送");
		((TextView)findViewById(R.id.title1_txt)).setText("优惠券推荐");
		
		// Load-more stays off until the first page shows that more coupons exist.
		data_Listview.setPullLoadEnable(false);
		data_Listview.setPullRefreshEnable(false);
		data_Listview.setXListViewListener(this);
		couponAdapter = new SelectCouponAdapter(this);
		couponAdapter.setDataList(dataList);
		couponAdapter.setItemSelectListener(this);
		data_Listview.setAdapter(couponAdapter);
	}

	/**
	 * isFirst picks between replacing the list and reading the total, or appending a later page;
	 * currentPage is the one-based page to ask for.
	 */
	private void initData(final boolean isFirst, int currentPage) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CouponServerUrl,
				CouponInfo.getApiParamsOfCoupon(currentPage,mPageSize,1),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								SelectCouponActivity.this, R.style.dialogNeed,
								"获取中...");
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						data_Listview.stopLoadMore();
						BaseUtil.showToast(SelectCouponActivity.this,
								"网络异常,请检查网络");
					}

					// 成功后更新UI
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.d("--------get coupon---add by dev-----",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							String code = jsonObject.getString("code");
							// A response without "message" throws here and ends in the catch,
							// which only dismisses the dialog.
							jsonObject.getString("message");

							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								if (isFirst) {
									mTotalNum = resultData.getInt("total");
									dataList = CouponInfo
											.getCouponListByJosn(resultData);
									couponAdapter.setDataList(dataList);
									couponAdapter.notifyDataSetChanged();
								} else {
									dataList.addAll(CouponInfo
											.getCouponListByJosn(resultData));
									couponAdapter.setDataList(dataList);
									couponAdapter.notifyDataSetChanged();
								}
								hasFootView();
							} else if (code.equals("90002")) {
								// Opens the login screen without touching the list; load-more is
								// still stopped and the dialog dismissed below.
								startActivity(new Intent(
										SelectCouponActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(SelectCouponActivity.this,
										jsonObject.getString("message"));
							}
							data_Listview.stopLoadMore();
							loadingDialog.dismiss(); // 取消获取活动对话框

						} catch (Exception e) {
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
						}
					}
				});
	}
	
	private boolean hasFootView() {
		boolean hasFootView = false;
		// Example with total 45: 20 held gives true and load-more stays on; 45 held gives false
		// and it turns off.
		if (dataList.size() < mTotalNum) {
			hasFootView = true;
		} else {
			hasFootView = false;
		}
		data_Listview.setPullLoadEnable(hasFootView);
		data_Listview.stopLoadMore(); // XListView停止加载更多
		return hasFootView;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// 加载更多: the page after the coupons held, so a page that failed is asked for again.
		mCurrentPage = dataList.size() / mPageSize + 1;
		initData(false, mCurrentPage);
	}

	@OnClick(R.id.top_save_btn)
	private void sendCouponMsg (View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// With no pick, or after an unselect, the extra holds null and the caller still receives
		// RESULT_OK.
		bundle.putSerializable("couponInfo", selectedCoupon);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onItemSelected(CouponInfo couponInfo) {
		selectedCoupon = couponInfo;
	}
}
