/*
 * Shows the service records of one customer's car as a paged list. onCreate injects the views,
 * initView reads the customer and fills the header, then getRecord posts for page 1. Each
 * successful reply appends its records to mRecords, redraws through loadViewData and lets
 * hasFootView decide whether loading more is offered. onLoadMore advances mCurrentPage for the
 * next page, and a tapped row opens the detail screen with the customer and that record.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.belleren.baoyanghuitechnician.entity.CarRecordInfo;
import com.belleren.baoyanghuitechnician.entity.CustomerInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.MemberDetailAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.List;

import org.json.JSONObject;

/**
 * @items 车辆服务记录界面
 * @package_name com.belleren.baoyanghuitechnician.ui
 * @file MemberDetailActivity.java
 * 
 */
@ContentView(R.layout.activity_member_detail)
public class MemberDetailActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, android.view.View.OnClickListener{

	@ViewInject(R.id.listview)
	private XListView mListview;

	/**
	 * Records per request and the 1-based page sent with it; onLoadMore raises the page before
	 * asking and onFailure sets it back.
	 */
	private int mPageSize = 20;
	private int mCurrentPage = 1;
	private MemberDetailAdapter mRecordAdapter;

	/**
	 * Null until the first successful reply, which adopts its parsed list; later pages are
	 * appended, and the adapter is handed this same list.
	 */
	private List<CarRecordInfo> mRecords;

	private CustomerInfo customerInfo;
	private int mTotalNum;

	@ViewInject(R.id.car_name_txt)
	private TextView carNumberTxt;
	@ViewInject(R.id.maintain_time_txt)
	private TextView maintainTimeTxt;
	@ViewInject(R.id.mileage_txt)
	private TextView mileageTxt;
	@ViewInject(R.id.status_txt)
	private TextView statusTxt;
	@ViewInject(R.id.model_txt)
	private TextView modelTxt;
	@ViewInject(R.id.item_txt)
	private TextView itemTxt;


	@OnClick(R.id.back_layout)
	public void back(View view){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		// initView must run first, since it sets the customerInfo whose car id this call reads.
		getRecord(customerInfo.getCarId(), mCurrentPage, mPageSize);
	}

	private void initView() {
		// Loading more stays off until a reply arrives and hasFootView finds records still to
		// fetch.
		mListview.setPullLoadEnable(false);
		mListview.setPullRefreshEnable(false);
		mListview.setXListViewListener(this);
		mListview.setOnItemClickListener(this);
		mListview.setAutoLoadEnable(true);
		((TextView)findViewById(R.id.title1_txt)).setText("车辆服务记录");
		// The launching intent must carry a serializable CustomerInfo under "customerInfo", which
		// the next line and every later request read.
		customerInfo=(CustomerInfo)getIntent().getSerializableExtra("customerInfo");
		carNumberTxt.setText(customerInfo.getLicenseNumber());

		String styleYear = customerInfo.getStyleYear();
		String modle = customerInfo.getModel();
		String brand = customerInfo.getBrand();
		String series = customerInfo.getSeries();
		String salesName = customerInfo.getSalesName();
		// Joins the non-empty parts in this order with single spaces: year "2015", empty model and
		// brand "B" give "2015 B"; an empty year makes the text start with a space.
		String temp = "";

		if(!TextUtils.isEmpty(styleYear)){
			temp += styleYear;
		}
		if(!TextUtils.isEmpty(modle)){
			temp += (" "+modle);
		}
		if(!TextUtils.isEmpty(brand)){
			temp += (" "+brand);
		}
		if(!TextUtils.isEmpty(series)){
			temp += (" "+series);
		}
		if(!TextUtils.isEmpty(salesName)){
			temp += (" "+salesName);
		}
		modelTxt.setText(temp);
	}

	/**
	 * The car id goes into both the URL path and the parameters; the dialog made in onStart is
	 * dismissed by the other callbacks.
	 */
	private void getRecord(String car_id,int currentPage,int pageSize){
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CarInfosUrl+"/"+car_id,CarRecordInfo.getApiParamsOfGetMaintainRecord(car_id, currentPage, pageSize), new RequestCallBack<String>() {

			LoadingDialog loadingDialog;
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = new LoadingDialog(MemberDetailActivity.this, R.style.dialogNeed, "获取中...");
				loadingDialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				loadingDialog.dismiss();
				// The page asked for is not loaded, so a retry asks for it again.
				mCurrentPage = currentPage - 1;
				mListview.stopLoadMore();
				BaseUtil.showToast(MemberDetailActivity.this, "网络断开,请检查网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("----------------get car record", responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");
					// Code "0" carries the page in resultData, "90002" opens the login screen, and
					// any other code shows the server's message; a JSON error only logs and closes
					// the dialog.
					if(code.equals("0")){
						JSONObject resultDataObj = jsonObject.getJSONObject("resultData");
						mTotalNum = resultDataObj.getInt("total");
						List<CarRecordInfo> temp = CarRecordInfo.jsonToObjs(resultDataObj);
						if(mRecords == null){
							mRecords = temp;
						}else{
							mRecords.addAll(temp);
						}
						loadViewData();
						hasFootView();
					}else if(code.equals("90002")){
						startActivity(new Intent(MemberDetailActivity.this,LoginActivity.class));
					}else{
						BaseUtil.showToast(MemberDetailActivity.this, jsonObject.getString("message"));
					}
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

	}

	private boolean hasFootView() {
		boolean hasFootView = false;

		// With total 45 and 20 per page, loaded sizes 20 and 40 keep the footer while 45 removes
		// it; an empty result removes it too.
		if (mRecords.size() < mTotalNum &&mRecords.size() != 0) {
			hasFootView = true;
		}
		mListview.setPullLoadEnable(hasFootView);
		mListview.stopLoadMore();
		return hasFootView;
	}

	/**
	 * @description 读取数据显示
	 */
	private void loadViewData() {
		// The first reply creates the adapter; later replies hand it the grown list and notify it.
		if(mRecordAdapter == null){
			mRecordAdapter = new MemberDetailAdapter(this, mRecords);
			mListview.setAdapter(mRecordAdapter);
		}else{
			mRecordAdapter.setDatas(mRecords);
			mRecordAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ServiceRecordDetailActivity.class);
		intent.putExtra("customerInfo", customerInfo);
		// The clicked position is one above the record's index, so position 1 opens the first
		// record.
		intent.putExtra("serviceRecord", mRecords.get(position-1));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Example: page 3 failing sets this back to 2, so the next load-more asks for page 3
		// again.
		mCurrentPage++;
		getRecord(customerInfo.getCarId(), mCurrentPage, mPageSize);
	}



}
