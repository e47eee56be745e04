/*
 * Loads the list of business item types from the merchant server, shows them in a list whose rows
 * toggle a selected flag on tap, and pre-selects any ids passed in the "businessItem" extra. On
 * save, the selected ids and names are joined into comma strings. When the screen is opened
 * without the "MerchartBasicInfoActivity" extra, those strings are returned to the caller. When it
 * is opened with that extra, the merchant record is posted back with the new business_item value.
 * In that case, selecting a "4S" item first opens CarBrandSelectActivity, and its result decides
 * whether the next save posts directly. The shared list is filled by loadData, toggled by item
 * clicks and read by the save handler.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.belleren.baoyanghuitechnician.entity.BussniseItemInfo;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.service.BussniseItemService;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//经营项目
@ContentView(R.layout.activity_bussnise_item)
public class BussniseItemActivity extends Activity {

	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.ll_contact_add)
	private LinearLayout add;

	@ViewInject(R.id.tv_save)
	private TextView save;

	@ViewInject(R.id.lv_bussnise)
	private ListView mBussnise;

	private BussniseAdapter mAdapter;

	/**
	 * Items on screen; loadData replaces this reference, item clicks flip each entry's select
	 * flag, and save reads those flags.
	 */
	private List<BussniseItemInfo> list = new ArrayList<BussniseItemInfo>();

	/**
	 * Built as ",id1,id2" with a leading comma that substring(1) strips; for example ids 3 and 7
	 * give ",3,7" and then "3,7".
	 */
	private String businessItem = "";

	/**
	 * Read once when the activity is constructed; merchartChange copies every field it sends,
	 * except business_item, from this object.
	 */
	private MerchartBasicInfo merchartInfo = MApplication.getInstance()
			.getMerchartInfo();
	private String merchartId, password;
	private String linkman;
	private String mobile;
	private String email;
	private String officePhone;
	private String areaNum;
	private String regionId;
	private String address;
	private String businessHours;
	private String corporationName;
	private String placeName;
	private String introduction;
	private String bussniseItem1;
	private String gpsLocation;
	private String businessNames = "";
	private LoadingDialog myDialog;
	/**
	 * Request code for the brand selection screen, matched in onActivityResult.
	 */
	public static final int carBrandRequst = 3;
	private boolean has4S;
	private int businessItemNum = 0, businessItemSelect = 0;
	private String brandId;
	private String brand;
	/**
	 * Starts as "car". Whatever the brand screen returns under "carSelect" replaces it, and the
	 * value "carSelect" lets save skip brand selection; tapping a "4S" item to select it resets it
	 * to "car".
	 */
	private String carSelect = "car";

	@OnClick(R.id.rl_contact_titlebkg)
	private void back(View view) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which uses the injected views.
		ViewUtils.inject(this);
		initView();
		loadData();
	}

	private void initView() {
		title.setText("经营项目");
		add.setVisibility(View.VISIBLE);
		save.setText("保存");
		
		// Starting brand ids, forwarded to the brand screen and returned as "brand_ids" after a
		// successful modification.
		brandId = getIntent().getStringExtra("business_ids");		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on each press so repeated saves do not append to the previous result.
				businessItem = "";
				businessNames = "";
				businessItemNum = 0;
				businessItemSelect = 0;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelect()) {
						businessItemSelect++;
						businessItem += "," + list.get(i).getTypeId();
						businessNames += "," + list.get(i).getTypeName();
						// Both counts start from zero on each save. A selected "4S" item lowers
						// businessItemNum while businessItemSelect still rises, so a "4S" in the
						// selection leaves the two counts unequal and turns has4S on.
						if (!list.get(i).getTypeName().equals("4S")){
							businessItemNum++;
						}else {
							businessItemNum--;
						}
					}
				}
				System.out.println("businessNames==========" + businessNames);
				// Empty only when nothing is selected; returning here also keeps the later
				// substring(1) calls from running on an empty string.
				if (businessItem.length() == 0) {
					showMsg("请选择经营项目");
					return;
				}
				// Example: selecting items named "Wash" and "4S" gives businessItemSelect 2 and
				// businessItemNum 1 - 1 = 0, so has4S becomes true.
				if (businessItemNum == businessItemSelect) {
					has4S = false;
				} else {
					has4S = true;
				}

				// A non-empty extra means edit mode; otherwise the screen only returns the choice
				// to its caller.
				if (!TextUtils.isEmpty(getIntent().getStringExtra(
						"MerchartBasicInfoActivity"))) {// 说明编辑商户基本信息
					// In edit mode, only a "carSelect" value from the brand screen skips brand
					// selection when "4S" is selected.
					if (!carSelect.equals("carSelect")) {
						if (has4S) {
							Intent intent = new Intent(BussniseItemActivity.this,CarBrandSelectActivity.class);
							intent.putExtra("brandName", "BussniseItemActivity");
							intent.putExtra("business_ids", brandId);
							startActivityForResult(intent, carBrandRequst);
						} else {
							merchartChange();
						}
					} else {
						merchartChange();
					}

				} else {
					// Returns ids and names with the leading comma removed, for example "3,7" and
					// the matching names.
					Intent intent = new Intent();
					intent.putExtra("business_ids",
							businessItem.substring(1, businessItem.length()));
					intent.putExtra("business_names",
							businessNames.substring(1, businessNames.length()));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}

		});

		mBussnise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting "4S" again resets carSelect, so the next save in edit mode reopens
				// brand selection.
				if (!list.get(position).isSelect()) {
					list.get(position).setSelect(true);
					if (list.get(position).getTypeName().equals("4S")){
						carSelect = "car";
					}					
				} else {
					list.get(position).setSelect(false);
				}
				// Redraws rows so the selection state shows.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	// 获取经营项目数据
	private void loadData() {
		// 加载对话框
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The sign is computed over the map before "sign" itself is added, so it covers
				// only operate and request_content.
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "GET");
				param.put("request_content", "get_place_types");
				param.put("sign", StringUtil.getSignString(param, ""));
				// Runs on the background thread, off the UI thread.
				String resultStr = URLClientUtil.AccessWebUtil(param,
						Constant.MerchantServerUrl);
				return resultStr;

			}

			@Override
			protected void onPostExecute(String resultStr) {
				// The dialog is closed before parsing, so it goes away whether the response parses
				// or not.
				myDialog.cancel();
				myDialog.dismiss();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					jsonObject.getString("message");

					// "0" is success, "90002" opens the login screen, and any other code shows the
					// server message.
					if (code.equals("0")) {
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						System.out.println(resultData);
						// After clear() the size is 0, so the first branch always runs and the
						// list is replaced by the service's new list.
						list.clear();
						if (list.size() == 0) {
							list = BussniseItemService
									.JsonToBussniseItem(resultData);
						} else {
							list.addAll(BussniseItemService
									.JsonToBussniseItem(resultData));
						}

						// setAdapter applies the pre-selection before the list is shown.
						setAdapter(list);

					} else if (code.equals("90002")) {
						startActivity(new Intent(BussniseItemActivity.this,
								LoginActivity.class));
					} else {
						showMsg(jsonObject.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// 修改商户基本信息
	private void merchartChange() {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"modify_merchant"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("user_id", merchartInfo
				.getUserId()));
		valuePairs.add(new BasicNameValuePair("place_name", merchartInfo
				.getPlaceName()));
		valuePairs.add(new BasicNameValuePair("office_phone", merchartInfo
				.getOfficePhone()));
		valuePairs.add(new BasicNameValuePair("mobile", merchartInfo
				.getMobile()));
		valuePairs.add(new BasicNameValuePair("introduction", merchartInfo
				.getIntroduction()));
		valuePairs.add(new BasicNameValuePair("area_num", merchartInfo
				.getAreaNum()));
		valuePairs.add(new BasicNameValuePair("region_id", merchartInfo
				.getRegionId()));
		valuePairs.add(new BasicNameValuePair("address", merchartInfo
				.getAddress()));
		valuePairs.add(new BasicNameValuePair("email", merchartInfo.getEmail()));
		valuePairs.add(new BasicNameValuePair("corporation_name", merchartInfo
				.getCorporationName()));
		valuePairs.add(new BasicNameValuePair("gps_location", merchartInfo
				.getGpsLocation()));
		valuePairs.add(new BasicNameValuePair("linkman", merchartInfo
				.getLinkman()));

		// Only business_item comes from this screen; its leading comma is stripped the same way as
		// in picker mode.
		valuePairs.add(new BasicNameValuePair("business_item", businessItem
				.substring(1, businessItem.length())));
		valuePairs.add(new BasicNameValuePair("business_hours", merchartInfo
				.getBusinessHours()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// Sign is computed over all pairs above with the technician id, then added as a separate
		// body field.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs,
				MApplication.getInstance().getTechnicianId()));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(
				HttpRequest.HttpMethod.POST,
				Constant.MerchantsServerUrl + "/"
						+ MApplication.getInstance().getTechnicianId(),
				params, new RequestCallBack<String>() {
					// Created in onStart and dismissed in onFailure and in each path of onSuccess.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(BussniseItemActivity.this,
								R.style.dialogNeed, "加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------login", responseInfo.result);
						// 返回值
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// On success the caller gets brandId and brand, either from the
							// starting extra or from the brand screen.
							if (code.equals("0")) {
								showMsg("修改成功");
								Intent intent = new Intent();								
								intent.putExtra("brand_ids", brandId);
								intent.putExtra("brand_names", brand);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										BussniseItemActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
							}
							// Dismissed after the message for every code; the catch block also
							// dismisses when parsing fails.
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	private void setAdapter(List<BussniseItemInfo> list) {

		// Comma-separated ids; each list item whose typeId equals any of them is marked selected,
		// for example "2,5" selects types 2 and 5.
		String businessItems = getIntent().getStringExtra("businessItem");
		if (!TextUtils.isEmpty(businessItems)) {
			String[] selectedIds = businessItems.split(",");
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < selectedIds.length; j++) {
					if (list.get(i).getTypeId().equals(selectedIds[j])) {
						list.get(i).setSelect(true);
					}
				}
			}
		}

		// The adapter is created and attached once; later loads only swap its data.
		if (mAdapter == null) {
			mAdapter = new BussniseAdapter(this);
			mAdapter.setDataList(list);
			mBussnise.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setDataList(list);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled brand screen leaves brandId, brand and carSelect unchanged, so the next save
		// with "4S" selected opens it again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case carBrandRequst:
				brandId = data.getStringExtra("brand_ids");
				brand= data.getStringExtra("brand_names");
				// This only stores the result; the user must press save again, and with
				// "carSelect" returned that press posts merchartChange directly.
				carSelect = data.getStringExtra("carSelect");
				break;
			}
		}
	}

	/**
	 * Short toast used for validation, network and server messages.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
