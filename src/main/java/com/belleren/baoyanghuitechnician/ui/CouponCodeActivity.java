/*
 * Lists discount codes page by page, filtered by a search key, and lets the user create a new code
 * that opens straight into its detail screen. onCreate loads page 1 with a single-space key. A
 * search resets to page 1 and sets isSearchFlag, so the response replaces the held codes and the
 * adapter is attached again. Load-more clears that flag, appends the next page and keeps the last
 * search key. mCouponCodes stays null until the first successful response. Both the list request
 * and the create request go to the same URL with different parameters.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuitechnician.entity.CouponCodeInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.CouponCodeAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_code)
public class CouponCodeActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Sent with every load-more. It starts empty while the first load sends a single space, so
	 * load-more before any search uses the empty key.
	 */
	private String mSearchKey = "";
	@ViewInject(R.id.coupon_code_listview)
	private XListView mCouponListview;
	/**
	 * Null until the first successful response; onLoadMore, onItemClick and hasFootView all index
	 * or size it.
	 */
	private List<CouponCodeInfo> mCouponCodes;
	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;
	private CouponCodeAdapter mCodeAdapter;
	private int mPageSize = 20;
	private int mCurrentPage = 1;
	private int mTotalNum;
	/**
	 * True from a search until the next load-more; it decides whether a response replaces or
	 * appends and whether the adapter is re-set or only notified.
	 */
	private boolean isSearchFlag;

	@OnClick(R.id.search_btn)
	public void onSearch(View view) {
		// Stored so later pages keep the same filter.
		mSearchKey = searchEdit.getText().toString();
		isSearchFlag = true;
		// Starting again from page 1 matches the response replacing the whole list.
		mCurrentPage = 1;
		getCouponCode(mSearchKey);
	}

	@ViewInject(R.id.search_edit)
	private EditText searchEdit;

	@OnClick(R.id.back_btn)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		getCouponCode(" ");
	}

	private void initView() {
		mCouponListview.setPullLoadEnable(false);
		mCouponListview.setPullRefreshEnable(false);
		mCouponListview.setXListViewListener(this);
		mCouponListview.setOnItemClickListener(this);
		mCouponListview.setAutoLoadEnable(true);
		// The header's save area is shown, labelled "新增", and routed through onClick to
		// addCouponCode.
		mSaveLayout.setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.top_save_btn)).setText("新增");
		((TextView) findViewById(R.id.title1_txt)).setText("优惠码");
		mSaveLayout.setOnClickListener(this);

	}

	/**
	 * Filters the held codes locally by verify code containing the text and shows only the
	 * matches, without changing mCouponCodes; it does nothing before the first load.
	 */
	private void search(String code) {
		if (mCouponCodes != null) {
			List<CouponCodeInfo> searResult = new ArrayList<CouponCodeInfo>();
			for (CouponCodeInfo codeinfo : mCouponCodes) {
				if (codeinfo.getVerifyCode().contains(code))
					searResult.add(codeinfo);
			}
			mCodeAdapter.setDatas(searResult);
			mCodeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called only after a code-0 response, when mCouponCodes is set. With total 45 and 40 held,
	 * the footer stays enabled.
	 */
	private boolean hasFootView() {
		boolean hasFootView = false;
		if (mCouponCodes.size() < mTotalNum) {
			hasFootView = true;
		}
		mCouponListview.setPullLoadEnable(hasFootView);
		mCouponListview.stopLoadMore();
		return hasFootView;
	}

	private void loadViewData() {
		// The first successful load builds and attaches the adapter. Later loads hand it the
		// current list: after a search it is set on the list view again, and after an append only
		// a change notice is sent.
		if (mCodeAdapter == null) {
			mCodeAdapter = new CouponCodeAdapter(this, mCouponCodes);
			mCouponListview.setAdapter(mCodeAdapter);
		} else {
			mCodeAdapter.setDatas(mCouponCodes);
			if (isSearchFlag)
				mCouponListview.setAdapter(mCodeAdapter);
			else
				mCodeAdapter.notifyDataSetChanged();
		}
	}

	private void getCouponCode(String key) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(
				HttpRequest.HttpMethod.POST,
				Constant.DiscountCodeUrl,
				CouponCodeInfo.getApiParamsOfCode(mCurrentPage, mPageSize, key),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								CouponCodeActivity.this, R.style.dialogNeed,
								"获取中...");
						loadingDialog.show();

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						mCouponListview.stopLoadMore();
						BaseUtil.showToast(CouponCodeActivity.this, "网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------get merchantinfo", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultDataObj = jsonObject
										.getJSONObject("resultData");
								mTotalNum = resultDataObj.getInt("total");
								List<CouponCodeInfo> temp = CouponCodeInfo
										.jsonToCouponCodeInfos(resultDataObj);
								// The first response and any search response become the whole
								// list; load-more pages are appended to it.
								if (mCouponCodes == null) {
									mCouponCodes = temp;
								} else {
									if (isSearchFlag) {
										mCouponCodes = temp;
									} else
										mCouponCodes.addAll(temp);
								}
								loadViewData();
								hasFootView();
							} else if (code.equals("90002")) {
								// 跳转登录界面
								startActivity(new Intent(
										CouponCodeActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(CouponCodeActivity.this,
										jsonObject.getString("message"));
							}
							Log.d("---------",
									mCouponCodes.size() + "\\"
											);
							// Also reached for non-zero codes, so the footer leaves its loading
							// state whatever the server answered.
							mCouponListview.stopLoadMore();
							loadingDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page after the codes held, so a page that failed is asked for again.
		mCurrentPage = mCouponCodes.size() / mPageSize + 1;
		// Cleared so this page is appended rather than replacing the list, e.g. 20 codes held asks
		// for page 2.
		isSearchFlag = false;
		getCouponCode(mSearchKey);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The list position is one above the index in mCouponCodes; the whole CouponCodeInfo goes
		// to the detail screen as the "coupon_code" extra.
		CouponCodeInfo data = mCouponCodes.get(position - 1);
		Intent intent = new Intent(this, CouponCodeDetailActivity.class);
		intent.putExtra("coupon_code", data);
		startActivity(intent);
	}

	/**
	 * Creates a code on the server and opens its detail screen on success; mCouponCodes is not
	 * changed, so the new code shows in this list only after a later load.
	 */
	private void addCouponCode() {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.DiscountCodeUrl,
				CouponCodeInfo.getApiParamsOfAddCode(),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								CouponCodeActivity.this, R.style.dialogNeed,
								"获取中...");
						loadingDialog.show();

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						BaseUtil.showToast(CouponCodeActivity.this, "网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------save note", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							if (code.equals("0")) {
								JSONObject resultDataObj = jsonObject
										.getJSONObject("resultData");
								CouponCodeInfo data = CouponCodeInfo
										.jsonToCouponCodeInfo(resultDataObj);
								Intent intent = new Intent(
										CouponCodeActivity.this,
										CouponCodeDetailActivity.class);
								intent.putExtra("coupon_code", data);
								startActivity(intent);
								BaseUtil.showToast(CouponCodeActivity.this,
										"新增成功,可以修改备注了");
							} else
								BaseUtil.showToast(CouponCodeActivity.this,
										message);
							loadingDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Only the save area starts a create; any other click is ignored.
		if (v == mSaveLayout) {
			addCouponCode();
		}
	}
}
