/*
 * Shows a paged list of place cooperation requests for the logged-in merchant, filtered by one of
 * three status values chosen with three tab buttons. Each tab handler and each resume clears the
 * list, resets paging to page 1 and calls loadData. loadData sends a signed request on an
 * AsyncTask, and the reply appends rows to mPlaceCoop, re-enables or disables load-more through
 * HasFootView and refreshes the adapter. Scrolling to the end calls onLoadMore for the next page.
 * Tapping a row opens MerchartInfoActivity with the row's ids and a tag derived from the selected
 * status.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.MerchantPlaceCoopsInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.XListView;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@ContentView(R.layout.activity_authorize_manage)
public class AuthorizeManageActivity extends Activity implements XListView.IXListViewListener{
	@ViewInject(R.id.contact_title)
	private TextView title;
	@ViewInject(R.id.lv_request_authorize)
	private XListView mRequest;
	@ViewInject(R.id.btn_requst_authorize)
	private Button requstAuthorize;
	@ViewInject(R.id.btn_unrequest)
	private Button unrequest;
	@ViewInject(R.id.btn_unauthorized)
	private Button unauthorize;
	private List<MerchantPlaceCoopsInfo> mPlaceCoop;
	// Counts the loads started; a reply to one that a later load replaced is dropped.
	private int mLoads;
	/**
	 * Status filter for the selected tab: "2" for the request tab, "1" for the unrequest tab, "0"
	 * for the unauthorized tab; the adapter and the click handler also read it.
	 */
	private String request = "2";
	private AuthorizeAdapter authorizeAdapter;
	/**
	 * Only HasFootView advances this, and only after a page that leaves rows still unloaded.
	 */
	private int current_page_num=1;
	private String page_size="20";
	/**
	 * Row count the server reports for the current status; HasFootView compares it with the rows
	 * loaded so far.
	 */
	private int total;
	/**
	 * Replaced on every loadData call; only the reply to the newest load closes the dialog held
	 * here.
	 */
	private LoadingDialog myDialog;
	@OnClick(R.id.back_btn)
	private void back(View v){
		finish();
	}
	/**
	 * Each tab handler highlights its own button, sets its status, resets to page 1 and clears the
	 * rows before loading, so rows from two statuses never mix.
	 */
	@OnClick(R.id.btn_requst_authorize)
	private void requst(View v){
		requstAuthorize.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
		unrequest.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		requstAuthorize.setTextColor(getResources().getColor(R.color.white));
		unrequest.setTextColor(getResources().getColor(R.color.bg_main_color));
		unauthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		request = "2";
		current_page_num = 1;
		mPlaceCoop.clear();
		loadData(request);
	}
	@OnClick(R.id.btn_unrequest)
	private void unrequest(View v){
		requstAuthorize.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		unrequest.setBackgroundResource(R.drawable.mycoupon_tab_center_btn_pressed);
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
		requstAuthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		unrequest.setTextColor(getResources().getColor(R.color.white));
		unauthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		request = "1";
		current_page_num = 1;
		mPlaceCoop.clear();
		loadData(request);
	}
	@OnClick(R.id.btn_unauthorized)
	private void unauthorize(View v){
		requstAuthorize.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
		unrequest.setBackgroundResource(R.drawable.mycoupon_tab_center_btn);
		unauthorize.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
		requstAuthorize.setTextColor(getResources().getColor(R.color.bg_main_color));
		unrequest.setTextColor(getResources().getColor(R.color.bg_main_color));
		unauthorize.setTextColor(getResources().getColor(R.color.white));
		request = "0";
		current_page_num = 1;
		mPlaceCoop.clear();
		loadData(request);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @OnClick handlers; it must run before initView touches
		// title or mRequest.
		ViewUtils.inject(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume and builds a fresh list at page 1, so returning from the
		// detail screen reloads the first page of the current tab.
		initView();
		loadData(request);
	}

	/**
	 * The first call creates the adapter; later calls repoint it at mPlaceCoop, because initView
	 * may have replaced that list since the adapter was built.
	 */
	private void loadViewData(){
		if(authorizeAdapter == null){
			authorizeAdapter = new AuthorizeAdapter(this, mPlaceCoop);
			mRequest.setAdapter(authorizeAdapter);
		}else{
			authorizeAdapter.setDatas(mPlaceCoop);
			authorizeAdapter.notifyDataSetChanged();
		}
	}
	private void loadData(final String status){
		// Each call takes the next number, so only the reply whose number still equals mLoads is
		// applied.
		final int load = ++mLoads;
		myDialog = new LoadingDialog(this, R.style.dialogNeed, "加载中...");
		myDialog.show();
		
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<>();
				param.put("operate", "GET");
				param.put("request_content", "get_place_requests");
				param.put("merchant_id", MApplication.getInstance().getTechnicianId());
				param.put("usercode", MApplication.getInstance().getUserCode());
				param.put("status", status);
				// Read on the background thread when the task runs, so the page sent is the one
				// HasFootView advanced to after the previous reply.
				param.put("current_page_num", current_page_num+"");
				param.put("page_size", page_size);
				// The sign is computed over every other parameter, so it has to be added last.
				param.put("sign", StringUtil.getSignString(param, ""));
				String resultStr = URLClientUtil.AccessWebUtil(param, Constant.CooperateUrl);
				return resultStr;
			}

			@Override
			protected void onPostExecute(String resultStr) {
				// A stale reply returns here without touching the dialog, the list or the paging.
				if (load != mLoads) {
					return;
				}
				myDialog.cancel();
				myDialog.dismiss();

				System.out.println("resultStr============"+resultStr);
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					JSONObject resultData = jsonObject.optJSONObject("resultData");
					// "0" appends the page, "90002" opens the login screen, and any other code
					// shows the server's message; parse errors are only printed.
					if (code.equals("0")) {
						total = resultData.getInt("total");
						if(mPlaceCoop==null){
							mPlaceCoop = MerchantPlaceCoopsInfo.jsonToMerChantCoopInfos(resultData);
						}else {
							mPlaceCoop.addAll(MerchantPlaceCoopsInfo.jsonToMerChantCoopInfos(resultData));
						}
						mRequest.stopLoadMore();
						// HasFootView must run after addAll, because it compares the new size with
						// total and advances the page number.
						mRequest.setPullLoadEnable(HasFootView());
						loadViewData();
					}else if(code.equals("90002")){
						startActivity(new Intent(AuthorizeManageActivity.this,LoginActivity.class));
					} else {
						showMsg(jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	/**
	 * Returns true and increments current_page_num when rows remain. For example, with total 45
	 * and pages of 20: after page 1 (20 rows) it moves to page 2, after page 2 (40) to page 3, and
	 * after page 3 (45) it returns false.
	 */
	private boolean HasFootView(){
		boolean hasFootView = false;
		if(mPlaceCoop.size()<total){
			hasFootView = true;
			current_page_num++;
		}
	    return hasFootView;
	}
	private void initView(){
		title.setText("授权管理");
		mPlaceCoop = new ArrayList<MerchantPlaceCoopsInfo>();
		current_page_num = 1;
		mRequest.setXListViewListener(this);
		mRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AuthorizeManageActivity.this,MerchartInfoActivity.class);
				// Position 1 maps to index 0 of mPlaceCoop, so every lookup here subtracts one.
				intent.putExtra("merchantId", mPlaceCoop.get(position-1).getMerchantId());
				// The tag passed on follows the status: "2" gives "authorized", "0" gives
				// "unrequest" and "1" gives "unauthorized".
				if(request.equals("2")){
					intent.putExtra("Tag", "authorized");
				}else if(request.equals("0")){
					intent.putExtra("Tag", "unrequest");
				}else if(request.equals("1")){
					intent.putExtra("Tag", "unauthorized");
				}
				intent.putExtra("add", "noadd");
				intent.putExtra("id", mPlaceCoop.get(position-1).getId());
				intent.putExtra("placeId", mPlaceCoop.get(position-1).getPlaceId());
				Log.e("merchantId", mPlaceCoop.get(position-1).getMerchantId());
				startActivity(intent);
			}
			
		});
	}
	/**
	 * Reads the same list object the activity appends to; getItem and getItemId carry no data, so
	 * the click handler reads rows from mPlaceCoop directly.
	 */
	public class AuthorizeAdapter extends BaseAdapter{
		private Context mContext;
		private List<MerchantPlaceCoopsInfo> datas;
		private LayoutInflater mInflater;
		public AuthorizeAdapter(Context context ,List<MerchantPlaceCoopsInfo> datas) {
			mContext = context;
			this.datas = datas;
			mInflater = LayoutInflater.from(mContext);
		}
		public void setDatas(List<MerchantPlaceCoopsInfo> datas){
			this.datas = datas;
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
			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in the tag.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.list_authorize_items, null);
				holder = new ViewHolder();
				{
					holder.mMerchantName = (TextView) convertView.findViewById(R.id.tv_merchant_name);
					holder.mRequest = (RelativeLayout) convertView.findViewById(R.id.rl_request);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The name is written only when the row's own status equals the selected tab's status.
			if(request.equals("2")){
				if(datas.get(position).getStatus().equals("2")){
					holder.mMerchantName.setText(datas.get(position).getPlaceName());
				}
			}else if(request.equals("0")){
				if(datas.get(position).getStatus().equals("0")){
					holder.mMerchantName.setText(datas.get(position).getPlaceName());
				}
			}else if(request.equals("1")){
				if(datas.get(position).getStatus().equals("1")){
					holder.mMerchantName.setText(datas.get(position).getPlaceName());
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			private TextView mMerchantName;
			private RelativeLayout mRequest;
		}
		
	}
	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Pull-to-refresh is left empty, so only tabs and resume reload page 1.
	 */
	@Override
	public void onRefresh() {
		
		
	}
	/**
	 * Loads the page HasFootView already set, for the current status, and appends it to the rows
	 * shown.
	 */
	@Override
	public void onLoadMore() {
		loadData(request);
	}
}
