/*
 * Lets the user tick car brands in a list fetched from the brand server and hands the chosen ids
 * and names back to the calling screen. onCreate injects the views and calls initView to wire the
 * listeners and the letter overlay. getBrand then loads the list, and its success handler passes
 * it to setAdapter, which pre-ticks ids sent by the caller and builds the adapter; the adapter's
 * constructor fills the letter index used by the side letter bar. Selection state lives on each
 * CarBrandInfo in carBrandList, which the row click listener, the adapter and the save button
 * share. On save, the selection is either returned at once or first written to the merchant record
 * by merchartChange, depending on the "brandName" extra.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.belleren.baoyanghuitechnician.entity.CarBrandInfo;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.ui.widget.MyLetterListView;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 选择品牌的主界面
 * 
 */
@ContentView(R.layout.activity_car_brand_select)
public class CarBrandSelectActivity extends Activity {

	@ViewInject(R.id.data_Listview)
	private ListView brandListView; // 展示品牌列表的listview
	/**
	 * Holds the brands shown and their selection flags. getBrand replaces it with the parsed
	 * server list and passes that same list to setAdapter, so the click and save handlers can read
	 * it by row position.
	 */
	private List<CarBrandInfo> carBrandList = new ArrayList<CarBrandInfo>();
	private CarBrandAdapter mAdapter;

	/**
	 * Filled only in the CarBrandAdapter constructor and null until then, which is why the letter
	 * listener checks it before use.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Indexed by list position, not by letter: only the first row of each letter group holds a
	 * value, and the other slots stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread; // 隐藏首字母对话框
	WindowManager windowManager;
	private TextView overlay; // 首字母对话框
	@ViewInject(R.id.MyLetterListView01)
	private MyLetterListView letterListview; // A-Z listview
	// save button
	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;
	@ViewInject(R.id.top_save_btn)
	private TextView save;
	/**
	 * Value of the "brandName" intent extra. It decides whether save returns directly or goes
	 * through merchartChange, and on that path whether the result also carries "carSelect".
	 */
	private String caller;
	private String brandIds = "";
	private String brandNames = "";
	//综合MerchartBasicInfo信息
	private MerchartBasicInfo merchartInfo = MApplication.getInstance().getMerchartInfo();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject sets the @ContentView layout and fills the @ViewInject fields; initView
		// uses both, so it must run after this call.
		ViewUtils.inject(this);
		initView();
		getBrand();
	}

	@ViewInject(R.id.back_ll)
	private LinearLayout back;

	@OnClick(R.id.back_ll)
	private void back(View v) {
	}

	private void initView() {
		back.setVisibility(View.INVISIBLE);
		caller = getIntent().getStringExtra("brandName");
		mSaveLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title1_txt)).setText("品牌名称");
		((TextView) findViewById(R.id.top_save_btn)).setText("保存");
		// The window manager must exist before initOverlay adds the floating letter view to it.
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		overlayThread = new OverlayThread();
		handler = new Handler();
		initOverlay();
		letterListview
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mSaveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both strings are reset on each tap so a second press does not append to the
				// previous result. Each selected brand adds a leading comma: ids 3 and 7 give
				// ",3,7", and substring(1) later turns that into "3,7".
				brandIds = "";
				brandNames = "";
				for (int i = 0; i < carBrandList.size(); i++) {

					if (carBrandList.get(i).isSelect()) {

						brandIds = brandIds + ","
								+ carBrandList.get(i).getId();
						brandNames = brandNames + ","
								+ carBrandList.get(i).getBrandName();
					}
				}
				
				// When nothing is ticked, the screen closes without calling setResult, so the
				// caller gets the default canceled result.
				if(brandIds.length() == 0){
					finish();
				}else{
					// The "brandName" extra picks the exit path. Empty or "brandName" returns the
					// ids and names right away. Any other value ("BussniseItemActivity",
					// "MerchartBasicInfoActivity") saves them to the server first.
					if (TextUtils.isEmpty(caller)) {
						Intent intent = new Intent();
						intent.putExtra("brand_ids",
								brandIds.substring(1, brandIds.length()));
						intent.putExtra("brand_names",
								brandNames.substring(1, brandNames.length()));
						setResult(RESULT_OK, intent);
						finish();
						
					} else {
						if (caller.equals("brandName")) {
							Intent intent = new Intent();
							intent.putExtra("brand_ids",
									brandIds.substring(1, brandIds.length()));
							intent.putExtra("brand_names",
									brandNames.substring(1, brandNames.length()));
							setResult(RESULT_OK, intent);
							finish();
						} else {
							
							// Only this branch calls merchartChange. brandNames stays
							// comma-prefixed for the result built after the request.
							merchartChange(brandIds.substring(1, brandIds.length()));

							
						}
					}
				}
			}

		});
		// Flips the tapped brand's flag in place and redraws. The position indexes carBrandList
		// directly because each adapter row is one entry of that list.
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!carBrandList.get(position).isSelect()) {
					carBrandList.get(position).setSelect(true);
				} else {
					carBrandList.get(position).setSelect(false);
				}
				mAdapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * get car brand
	 */
	private void getBrand() {
		HttpUtils httpUtil = new HttpUtils();
		// Posts the brand query built by CarBrandInfo.getApiParamsOfGetBrand. The callback shows a
		// loading dialog in onStart and dismisses it on every outcome, including a parse
		// exception.
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.BrandServerUrl,
				CarBrandInfo.getApiParamsOfGetBrand(),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								CarBrandSelectActivity.this,
								R.style.dialogNeed, "获取中...");
						loadingDialog.show();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(CarBrandSelectActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						BaseUtil.log("get car brand", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// Code "0" means success, with the brands under resultData. "90002"
							// opens the login screen while this one stays open, and any other code
							// shows the server message as a toast.
							if (code.equals("0")) {
								JSONObject resultDataObj = jsonObject
										.getJSONObject("resultData");
								carBrandList = CarBrandInfo
										.jsonToObjects(resultDataObj);
								setAdapter(carBrandList);
							} else if (code.equals("90002")) {
								startActivity(new Intent(CarBrandSelectActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(
										CarBrandSelectActivity.this, message);
							}
							loadingDialog.dismiss();
						} catch (Exception e) {
							BaseUtil.log("catch Exception", e.toString());
							e.printStackTrace();
							loadingDialog.dismiss();

						}

					}
				});
	}

	private void setAdapter(List<CarBrandInfo> list) {
		// Pre-ticks brands whose id appears in the comma-separated "business_ids" extra: with
		// "3,7", the rows with id "3" and "7" start selected. Ids are compared as exact strings,
		// so spaces around the commas would not match.
		String selectIds = getIntent().getStringExtra("business_ids");
		if(!TextUtils.isEmpty(selectIds)){
			String[] selectIdsArr = selectIds.split(",");
			for(int i = 0;i<list.size(); i++){
				for(int j =0;j<selectIdsArr.length;j++){
					if(list.get(i).getId().equals(selectIdsArr[j])){
						list.get(i).setSelect(true);
					}
				}
			}
		}
		// The first load creates the adapter, which also builds the letter index. Later loads only
		// swap the list, and the index stays as it was built from the first list.
		if (mAdapter == null) {
			mAdapter = new CarBrandAdapter(this, list);
			mAdapter.setDataList(list);
			brandListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.setDataList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initOverlay() {

		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A floating window that cannot take focus or touches, so the big letter shows over the
		// list without taking input from it. The two flags are separate bits, so adding them gives
		// the same value as OR.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,

				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						+ WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		// The overlay is attached once here and starts invisible; the letter listener only changes
		// its text and visibility.
		windowManager.addView(overlay, lp);

	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no brand in the list are ignored, because alphaIndexer only holds
			// letters that start a group.
			if (alphaIndexer != null && alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				brandListView.setSelection(position);
				// sections is indexed by list position, so the position found for the letter gives
				// back that same letter to display.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the timer, so sliding across several
				// letters keeps the overlay up until the finger rests for the full delay.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	// 汉语拼音获取
	private String getAlpha(String str) {
		// Returns the upper-cased first character when it is an ASCII letter, else "#". For
		// example "bmw" gives "B", " audi" gives "A" after trimming, and a leading digit or
		// Chinese character, a blank string or null all give "#".
		String sortStr = "#";
		if (str == null) {
			return sortStr;
		} else if (str.trim().length() == 0) {
			return sortStr;
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			}
		}
		return sortStr;
	}

	class CarBrandAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CarBrandInfo> dataList;

		public void setDataList(List<CarBrandInfo> dataList) {
			this.dataList = dataList;
		}

		public CarBrandAdapter(Context context, List<CarBrandInfo> dataList) {
			inflater = LayoutInflater.from(context);
			this.dataList = dataList;
			// Walks the list once and records the first row of each run of equal letters. With
			// letters A, A, B, the index becomes A→0 and B→2, and sections holds "A" at 0 and "B"
			// at 2. This relies on the list arriving grouped by letter; if a letter reappears
			// after another group, its entry is overwritten by the later row.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[dataList.size()];

			for (int i = 0; i < dataList.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = getAlpha(dataList.get(i).getLetter());
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1) >= 0 ? getAlpha(dataList.get(i - 1)
						.getLetter()) : " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(dataList.get(i).getLetter());
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}

		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView mItem;
			TextView alpha;
			ImageView mSelect;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows are reused through the ViewHolder tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_brand_select,
						null);
				holder.mItem = (TextView) convertView
						.findViewById(R.id.tv_bussnise);
				holder.mSelect = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mItem.setText(dataList.get(position).getBrandName());

			if (dataList.get(position).isSelect()) {
				holder.mSelect.setBackgroundResource(R.drawable.selected_btn_bk);
			} else {
				holder.mSelect
						.setBackgroundResource(R.drawable.unselected_btn_bk);
			}
			// 当前汉语拼音首字母
			String currentStr = getAlpha(dataList.get(position).getLetter());

			// 上一个拼音首字母，如果不存在为“ ”
			String previewStr = (position - 1) >= 0 ? getAlpha(dataList.get(
					position - 1).getLetter()) : " ";
			// A letter header shows only on the first row of a group. It uses the same
			// previous-row test as the index, so the row headers and the side bar agree.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			return convertView;

		}

	}

	/**
	 * Sends the whole merchant profile read from the application's MerchartBasicInfo, with
	 * car_brands set to the chosen ids, so the other fields are resubmitted with their stored
	 * values. The "operate" pair asks for PUT while the transport is POST.
	 */
	private void merchartChange(final String brandId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "PUT"));
		params.add(new BasicNameValuePair("request_content", "modify_merchant"));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("user_id",merchartInfo.getUserId()));
		params.add(new BasicNameValuePair("place_name",merchartInfo.getPlaceName()));
		params.add(new BasicNameValuePair("office_phone",merchartInfo.getOfficePhone()));
		params.add(new BasicNameValuePair("mobile",merchartInfo.getMobile()));
		params.add(new BasicNameValuePair("introduction",merchartInfo.getIntroduction()));
		params.add(new BasicNameValuePair("area_num", merchartInfo.getAreaNum()));
		params.add(new BasicNameValuePair("region_id",merchartInfo.getRegionId()));
		params.add(new BasicNameValuePair("address",merchartInfo.getAddress()));
		params.add(new BasicNameValuePair("email",merchartInfo.getEmail()));
		params.add(new BasicNameValuePair("corporation_name",merchartInfo.getCorporationName()));
		params.add(new BasicNameValuePair("gps_location",merchartInfo.getGpsLocation()));
		params.add(new BasicNameValuePair("linkman",merchartInfo.getLinkman()));
		params.add(new BasicNameValuePair("business_item",merchartInfo.getBusinessItem()));
		params.add(new BasicNameValuePair("business_hours",merchartInfo.getBusinessHours()));
		params.add(new BasicNameValuePair("car_brands",brandId));

		RequestParams requsetParam = new RequestParams();
		requsetParam.addBodyParameter(params);
		// The signature is computed over the list before "sign" is added, so sign is not part of
		// its own input. It uses the technician id, which is also sent as merchant_id and appended
		// to the URL.
		requsetParam.addBodyParameter("sign", StringUtil.getSignString(params,
				MApplication.getInstance().getTechnicianId()));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl
				+ "/" + MApplication.getInstance().getTechnicianId(),
				requsetParam, new RequestCallBack<String>() {
					LoadingDialog myDialog;

					@Override
					public void onFailure(HttpException error, String msg) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(CarBrandSelectActivity.this,
								R.style.dialogNeed, "修改中...");
						myDialog.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------login", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// On success, callers other than "BussniseItemActivity" get the ids
							// and names back. That caller also gets a "carSelect" extra. Both
							// branches drop the leading comma from the names.
							if (code.equals("0")) {
								showMsg("修改成功");
								Intent intent = new Intent();
								if (!caller.equals("BussniseItemActivity")) {
									intent.putExtra("brand_ids", brandId);
									intent.putExtra("brand_names", brandNames.substring(1,brandNames.length()));
									setResult(RESULT_OK, intent);
									finish();
								}else{
									intent.putExtra("brand_ids", brandId);
									intent.putExtra("carSelect", "carSelect");
									intent.putExtra("brand_names",
											brandNames.substring(1, brandNames.length()));
									setResult(RESULT_OK, intent);
									finish();
								}
							}else if(code.equals("90002")){
								startActivity(new Intent(CarBrandSelectActivity.this,LoginActivity.class));
							} else {
								BaseUtil.showToast(CarBrandSelectActivity.this, message);
							}
							// The dialog is dismissed after every response branch, and the catch
							// below dismisses it too, so a malformed reply does not leave it
							// showing.
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("-------", e.toString());
							myDialog.dismiss();
						}
					}
				});
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
