/*
 * Lists cooperating merchants, fetched for the current technician, in two tabs and lets the user
 * add, open or delete them. Both tab handlers and onResume follow one pattern: restyle the tab
 * buttons, clear mPlaceCoop, redraw the now-empty list, and call loadData with status "2" for the
 * authorized tab or "0" for the other. The adapter shares mPlaceCoop, so rows change through that
 * list followed by loadViewData. A long press asks for confirmation, and deleteData removes the
 * row once the server accepts.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.belleren.baoyanghuitechnician.entity.MerchantPlaceCoopsInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @items 合作商家
 */
@SuppressLint("NewApi")
@ContentView(R.layout.activity_merchart_cooperate)
public class MerchartCooperateActivity extends Activity {
	@ViewInject(R.id.lv_cooperate)
	private ListView mList;
	@ViewInject(R.id.ll_contact_add)
	private LinearLayout mAdd;
	@ViewInject(R.id.btn_authorized)
	private Button authorized;
	@ViewInject(R.id.btn_unauthorize)
	private Button unauthorize;
	
	@ViewInject(R.id.contact_title)
	private TextView mTtile;
	
	/**
	 * Created in onCreate; the adapter, loadData and deleteData all work on this list, and click
	 * positions index it directly.
	 */
	private List<MerchantPlaceCoopsInfo> mPlaceCoop;
	// Counts the loads started; only the latest one's rows go into the list it cleared.
	private int mLoads;
	/**
	 * Built on the first loadViewData call and reused afterwards.
	 */
	private CooperateAdapter cooperateAdapter;
	
	@OnClick(R.id.backBtn)
	private void back(View view){
		finish();
	}
	@OnClick(R.id.ll_contact_add)
	private void add(View view){
		Intent intent = new Intent(MerchartCooperateActivity.this,
				AddCooperateActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.btn_authorized)
	private void authorized(View view){
		// The chosen tab gets the pressed drawable and white text, the other the plain drawable
		// and main colour text.
		authorized.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		authorized.setTextColor(getResources().getColor(R.color.white));
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		unauthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		// Clearing and redrawing first empties the visible rows at once, since loadData appends
		// rather than replaces.
		mPlaceCoop.clear();
		loadViewData();
		loadData("2");
	}
	@OnClick(R.id.btn_unauthorize)
	private void unauthorize(View view){
		authorized.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		authorized.setTextColor(getResources().getColor(R.color.bg_main_color));
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		unauthorize.setTextColor(getResources().getColor(R.color.white));
		mPlaceCoop.clear();
		loadViewData();
		loadData("0");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mAdd.setVisibility(View.VISIBLE);
		mTtile.setText("合作商家");
		mPlaceCoop = new ArrayList<MerchantPlaceCoopsInfo>();
		// Only the dialog's positive button calls deleteData with the pressed position; returning
		// true consumes the long press so it does not also count as a click.
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 删除操作

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MerchartCooperateActivity.this, R.style.listDialog);
				builder.setTitle("提示信息");
				builder.setMessage("确认要删除该合作商家吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteData(position);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
				builder.show();
				return true;
			}
			
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MerchartCooperateActivity.this,
						MerchartInfoActivity.class);
				// Reads the row from mPlaceCoop, because the adapter's getItem returns null.
				intent.putExtra("merchantId", mPlaceCoop.get(position).getMerchantId());
				intent.putExtra("Tag", "合作商家");
				Log.e("merchantId", mPlaceCoop.get(position).getMerchantId());
				startActivity(intent);
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		authorized.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		authorized.setTextColor(getResources().getColor(R.color.white));
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		unauthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		mPlaceCoop.clear();
		loadViewData();
		loadData("2");

	}
	
	/**
	 * @description 读取数据显示
	 */
	private void loadViewData() {
		// The else branch hands the adapter the list, sets it on the ListView again, then notifies
		// it.
		if (cooperateAdapter == null) {
			cooperateAdapter = new CooperateAdapter(MerchartCooperateActivity.this,
					mPlaceCoop);
			mList.setAdapter(cooperateAdapter);
		} else {
			cooperateAdapter.setDatas(mPlaceCoop);
			mList.setAdapter(cooperateAdapter);
			cooperateAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Fetches cooperating merchants with the given status and appends them to mPlaceCoop, so
	 * callers clear the list first; a load that a later one replaced adds nothing. The body is the
	 * five pairs plus a sign computed over them.
	 */
	public void loadData(String status) {
		// Example: tapping one tab then the other starts loads 1 and 2; if reply 1 arrives last, 1
		// differs from mLoads and its rows are not added.
		final int load = ++mLoads;
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_place_coops"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("status", status));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// StringUtil derives the sign from the five pairs with an empty second argument;
		// deleteData passes the record id there instead.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CooperateUrl, params,
				new RequestCallBack<String>() {
					// Made in onStart and dismissed on failure, after any reply code, and in the
					// catch.
					LoadingDialog myDialog;

					@Override
					public void onStart() {

						super.onStart();
						myDialog = new LoadingDialog(
								MerchartCooperateActivity.this,R.style.dialogNeed,
								"加载中...");
						myDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络异常，请稍后重试");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------coop", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							JSONObject resultData = jsonObject
									.optJSONObject("resultData");
							System.out.println("resultData============="
									+ resultData);
							// Code "0" parses resultData into rows; the redraw below runs even for
							// a stale reply, showing what the newer load put in the list.
							if (code.equals("0")) {
								List<MerchantPlaceCoopsInfo> temp = MerchantPlaceCoopsInfo
										.jsonToMerChantCoopInfos(resultData);
								if (mPlaceCoop == null) {
									mPlaceCoop = temp;
								} else if (load == mLoads) {
									mPlaceCoop.addAll(temp);
								}
								loadViewData();
							}else if(code.equals("90002")){
								startActivity(new Intent(MerchartCooperateActivity.this,LoginActivity.class));
							}else{
								BaseUtil.showToast(MerchartCooperateActivity.this, jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							myDialog.dismiss();
						}
					}
				});
	}
	
	public void deleteData(final int position) {
		// The record id is sent three ways: as a body pair, as the sign's second argument and as
		// the URL suffix; no loading dialog is shown.
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "DELETE"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"remove_place_coop"));
		valuePairs.add(new BasicNameValuePair("merchant_id", MApplication
				.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("merchant_place_coop_id",
				mPlaceCoop.get(position).getId()));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter(
				"sign",
				StringUtil.getSignString(valuePairs, mPlaceCoop.get(position)
						.getId()));

		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.CooperateUrl + "/"
				+ mPlaceCoop.get(position).getId(), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络未连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------delete", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// The row leaves mPlaceCoop only after code "0", at the index captured
							// on the long press; a network failure just shows a toast and keeps
							// the list.
							if (code.equals("0")) {
								mPlaceCoop.remove(position);
								loadViewData();
							}else if(code.equals("90002")){
								startActivity(new Intent(MerchartCooperateActivity.this,LoginActivity.class));
							}else{
								BaseUtil.showToast(MerchartCooperateActivity.this, jsonObject.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private void showMsg(String msg) {
		Toast.makeText(MerchartCooperateActivity.this, msg, Toast.LENGTH_SHORT)
				.show();
	}

	
	/**
	 * Each row shows the entry's place name; getItem and getItemId return null and 0, so callers
	 * look up rows in mPlaceCoop themselves.
	 */
	public class CooperateAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<MerchantPlaceCoopsInfo> datas;

		public CooperateAdapter(Context context, List<MerchantPlaceCoopsInfo> datas) {
			mContext = context;
			this.datas = datas;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Swaps the reference only; the caller must notify the adapter, as loadViewData does.
		 */
		public void setDatas(List<MerchantPlaceCoopsInfo> datas){
			this.datas=datas;
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows inflate the item layout and keep their views in a ViewHolder tag; recycled
			// rows reuse that tag instead of searching again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.merchart_cooperate_items, null);
				holder = new ViewHolder();
				holder.mCooperate = (TextView) convertView
						.findViewById(R.id.tv_cooperate);
				holder.mAuthorize = (RelativeLayout) convertView
						.findViewById(R.id.rl_authorize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mCooperate.setText(datas.get(position).getPlaceName());
			return convertView;
		}

		class ViewHolder {
			private TextView mCooperate;
			private RelativeLayout mAuthorize;
		}
	}
}
