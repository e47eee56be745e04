/*
 * Member search screen backed by a paged POST to CustomersUrl, sending the search type, the search
 * key, the page number and mPageSize. onCreate loads page 1 with an empty key, a search clears the
 * rows and reloads page 1, and XListView's load more asks for the page after mCurrentPage. Each
 * page that arrives is merged into mCustomers, which feeds MemberAdapter, and a tapped row opens
 * MemberDetailActivity with that CustomerInfo.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.CustomerInfo;
import com.belleren.baoyanghuitechnician.ui.adapter.MemberAdapter;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;

import java.util.List;

import org.json.JSONObject;

/**
 * @items 会员界面: 按车牌号、手机号或姓名搜索车主，点击进入车辆服务记录
 */
@ContentView(R.layout.activity_member)
public class MemberActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.menu_txt)
	private TextView menuTxt;
	@ViewInject(R.id.search_edit)
	private EditText searchEdit;
	@ViewInject(R.id.listview)
	private XListView mListview;

	/**
	 * Labels of the search types from member_drop_array; the drop-down and menuTxt index into it
	 * by searchType.
	 */
	private String[] searchCategory;
	private PopupWindow popMenu;
	/** 搜索类别, member_drop_array 的下标 */
	private int searchType = 0;
	/**
	 * Trimmed text of the search box at the last search; empty until the first search and sent
	 * again with every later page.
	 */
	private String mSearchKey = "";
	private int mPageSize = 20;
	/**
	 * Last page that arrived successfully; onLoadMore asks for the page after it.
	 */
	private int mCurrentPage = 1;
	private int mTotalNum;
	/**
	 * Rows loaded so far. It is null before the first page and after each new search, which makes
	 * the next reply replace the rows instead of appending to them.
	 */
	private List<CustomerInfo> mCustomers;
	private MemberAdapter mAdapter;

	@OnClick(R.id.back_layout)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.menu_layout)
	public void searchMenu(View view) {
		// The drop-down is rebuilt on every tap, as wide as the tapped view; being focusable with
		// a background set lets an outside touch dismiss it.
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.list_textview_item, searchCategory));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the type changes here; nothing is reloaded until the search button is
				// pressed.
				searchType = position;
				menuTxt.setText(searchCategory[position]);
				searchEdit.setHint("搜索" + searchCategory[position]);
				popMenu.dismiss();
			}
		});
		popMenu = new PopupWindow(lv, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_frame_bg));
		popMenu.showAsDropDown(view);
	}

	@OnClick(R.id.search_btn)
	public void onSearch(View view) {
		mSearchKey = searchEdit.getText().toString().trim();
		// Dropping the old rows makes the reply for page 1 start a new result list.
		mCustomers = null;
		getCustomers(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.title1_txt)).setText("会员");
		searchCategory = getResources().getStringArray(R.array.member_drop_array);
		menuTxt.setText(searchCategory[searchType]);
		// Pull refresh stays off, and the footer stays hidden until a reply reports more rows than
		// are loaded; auto load then fetches further pages on reaching the end.
		mListview.setPullLoadEnable(false);
		mListview.setPullRefreshEnable(false);
		mListview.setAutoLoadEnable(true);
		mListview.setXListViewListener(this);
		mListview.setOnItemClickListener(this);
		getCustomers(1);
	}

	/** A page's rows are appended, and mCurrentPage moves to it, only once it has arrived. */
	private void getCustomers(final int page) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CustomersUrl,
				CustomerInfo.getApiParamsOfGetCustomer(searchType, mSearchKey, page, mPageSize),
				new RequestCallBack<String>() {
					// Created in onStart and dismissed on every outcome, so each request has its
					// own dialog.
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(MemberActivity.this, R.style.dialogNeed, "获取中...");
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						// Clears the footer's loading state so a later load more can start again.
						mListview.stopLoadMore();
						BaseUtil.showToast(MemberActivity.this, "网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------get customers", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							if (code.equals("0")) {
								JSONObject resultData = jsonObject.getJSONObject("resultData");
								mTotalNum = resultData.getInt("total");
								mCurrentPage = page;
								List<CustomerInfo> temp = CustomerInfo.jsonToObjs(resultData);
								if (mCustomers == null) {
									mCustomers = temp;
								} else {
									mCustomers.addAll(temp);
								}
								if (mAdapter == null) {
									mAdapter = new MemberAdapter(MemberActivity.this, mCustomers);
									mListview.setAdapter(mAdapter);
								} else {
									mAdapter.setDatas(mCustomers);
									mAdapter.notifyDataSetChanged();
								}
								// Example with a page size of 20 and a total of 45: after page 2
								// there are 40 rows, so more is offered; after page 3 there are 45
								// and the footer is hidden.
								mListview.setPullLoadEnable(mCustomers.size() < mTotalNum);
								mListview.stopLoadMore();
							} else if (code.equals("90002")) {
								// For code 90002 the login screen opens on top of this one; any
								// other code except 0 shows the server's message.
								startActivity(new Intent(MemberActivity.this, LoginActivity.class));
							} else {
								BaseUtil.showToast(MemberActivity.this, jsonObject.getString("message"));
							}
							// Reached for every reply that parses, whatever its code; a parse
							// error dismisses the dialog in the catch instead.
							loadingDialog.dismiss();
						} catch (Exception e) {
							Log.d("---------", e.toString());
							loadingDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list's header row shifts positions by one
		Intent intent = new Intent(this, MemberDetailActivity.class);
		intent.putExtra("customerInfo", mCustomers.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// mCurrentPage advances only in onSuccess, so after a failure the next load more asks for
		// the same page again.
		getCustomers(mCurrentPage + 1);
	}
}
