/*
 * Lets the user search for merchants that can be added as partners and open one for details.
 * xUtils injects the layout, the views and the click handlers. Both search controls require
 * non-empty text and then call initData. initData posts signed name-value pairs to the merchant
 * server, and a "0" reply is parsed into mPlaceCoopable and bound to the list through
 * loadViewData. Tapping a row opens MerchartInfoActivity with that merchant's ids and flags
 * marking it as an add request.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.belleren.baoyanghuitechnician.entity.PlacesCoopableInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 功能描述：商家-保养汇添加合作商家
 */
@ContentView(R.layout.activity_add_cooperate)
public class AddCooperateActivity extends Activity {
	@ViewInject(R.id.et_search)
	private EditText mEditSearch;
	@ViewInject(R.id.lv_search_merchart)
	private ListView mList;
	@ViewInject(R.id.contact_title)
	private TextView title;
	private List<PlacesCoopableInfo> mPlaceCoopable;
	private MerchartAdapter merchartAdapter;
	
	@OnClick(R.id.contact_back)
	private void back(View view) {
		finish();
	}
	// 搜索
	@OnClick(R.id.iv_search)
	private void search(View view) {
		// An empty query only shows a prompt, so initData always receives non-empty text from here
		// and from searchButton.
		if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
			showMsg("请输入商家名称");
		} else {
			initData(mEditSearch.getText().toString());
			System.out.println("mEditSearch.getText().toString()=========="
					+ mEditSearch.getText().toString());
		}
	}

	@OnClick(R.id.tv_search)
	private void searchButton(View view) {
		if (TextUtils.isEmpty(mEditSearch.getText().toString())) {
			showMsg("请输入商家名称");
		} else {
			initData(mEditSearch.getText().toString());
			System.out.println("mEditSearch.getText().toString()=========="
					+ mEditSearch.getText().toString());
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, because initView uses the injected title and mList.
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		title.setText("添加合作商家");
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddCooperateActivity.this,
						MerchartInfoActivity.class);
				intent.putExtra("merchantId",
						mPlaceCoopable.get(position).getMerchantId());
				intent.putExtra("placeId", mPlaceCoopable.get(position).getPlaceId());
				// The extras "Tag"="unrequest" and "add"="add" are read by MerchartInfoActivity,
				// which is not part of this document.
				intent.putExtra("Tag", "unrequest");
				intent.putExtra("add", "add");
				startActivity(intent);
			}
		});
	}

	private void initData(String content) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_places_coopable"));
		valuePairs.add(new BasicNameValuePair("merchant_id",
				MApplication.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode",
				MApplication.getInstance().getUserCode()));
		// search_content is sent only when the text is non-empty. Without it, the request carries
		// just the operation, merchant id and user code.
		if (!TextUtils.isEmpty(content)) {
			valuePairs.add(new BasicNameValuePair("search_content", content));
		}
		System.out.println("content==============" + content);
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// Like the other requests, the signature covers the pairs built so far and is added last
		// as its own body parameter.
		String sign = StringUtil.getSignString(valuePairs, "");
		params.addBodyParameter("sign", sign);
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantServerUrl, params,
				new RequestCallBack<String>() {
					LoadingDialog myDialog;

					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(AddCooperateActivity.this,
								R.style.dialogNeed, "登入中...");
						myDialog.show();
					}

					// A transport failure only shows a notice and closes the dialog, leaving any
					// previous results in the list.
					public void onFailure(HttpException error, String msg) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------coop", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							// getString and getJSONObject throw when their key is missing. A reply
							// needs both "message" and "resultData", whatever its code, or control
							// jumps to the catch and the dialog just closes.
							jsonObject.getString("message");
							JSONObject resultData = jsonObject
									.getJSONObject("resultData");
							System.out.println("resultData============="
									+ resultData);

							if (code.equals("0")) {
								// 切换数据
								mPlaceCoopable = PlacesCoopableInfo
										.JsonToCoopable(resultData);
								loadViewData();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										AddCooperateActivity.this,
										LoginActivity.class));
							} else {
								showMsg(jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							myDialog.dismiss();
						}
					}
				});
	}

	private void loadViewData() {
		if (merchartAdapter == null) {
			merchartAdapter = new MerchartAdapter(this, mPlaceCoopable);
			mList.setAdapter(merchartAdapter);
		} else {
			// The adapter is reused with the new rows and set on the list again, then notified, so
			// the view redraws from the latest search.
			merchartAdapter.setDatas(mPlaceCoopable);
			mList.setAdapter(merchartAdapter);
			merchartAdapter.notifyDataSetChanged();

		}

	}

	// 消息提示
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
