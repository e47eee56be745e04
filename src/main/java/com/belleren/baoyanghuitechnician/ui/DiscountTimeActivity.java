/*
 * Draws a weekly grid of discount cells for one merchant and shows the details of a tapped cell.
 * onCreate sizes the grid from the screen metrics and caches the seven row layouts and the time
 * labels. Only if a merchant_id extra was passed does it post a signed request. The response is
 * parsed into discountTimes, and onCompleteData builds the header labels and 7 × 48 coloured
 * cells, each tagged with its DiscountTimeInfo. onClick tracks the single highlighted cell in
 * lastClickView and switches the right-hand panel between the overview layout and the detail
 * layout for one cell.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.DiscountTimeInfo;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@ContentView(R.layout.activity_discount_times)
public class DiscountTimeActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.time_layout)
	private LinearLayout timeLayout;
	@ViewInject(R.id.first_display_layout)
	private LinearLayout firstRightLayout;
	@ViewInject(R.id.second_display_layout)
	private LinearLayout secondRightLayout;
	@ViewInject(R.id.discount_btn1)
	private Button discountBtn1;
	@ViewInject(R.id.discount_btn2)
	private Button discountBtn2;
	@ViewInject(R.id.discount_btn3)
	private Button discountBtn3;
	@ViewInject(R.id.discount_btn4)
	private Button discountBtn4;
	@ViewInject(R.id.discount_btn5)
	private Button discountBtn5;
	@ViewInject(R.id.show_discount_txt)
	private TextView showDiscountTxt;
	@ViewInject(R.id.show_time1_txt)
	private TextView showTime1Txt;
	@ViewInject(R.id.show_time2_txt)
	private TextView showTime2Txt;
	@ViewInject(R.id.show_week_txt)
	private TextView showWeekTxt;

	/**
	 * Filled only by a successful response. onCompleteData reads it as a flat row-major list, so
	 * it needs at least row × gridColumnNum = 336 entries.
	 */
	private List<DiscountTimeInfo> discountTimes;

	/**
	 * row must equal the length of discountLayoutId: initView fills discountLayouts from that id
	 * array, while onCompleteData indexes the layouts by row.
	 */
	private int row = 7;
	private int gridColumnNum = 48;
	private int gridItemWidthDp = 75;
	private int gridItemWidthPix;
	private int gridItemHeightPix;

	private int[] discountLayoutId = { R.id.time_layout1, R.id.time_layout2,
			R.id.time_layout3, R.id.time_layout4, R.id.time_layout5,
			R.id.time_layout6, R.id.time_layout7 };
	private LinearLayout[] discountLayouts = new LinearLayout[row];

	private float density;
	private String times[];

	/**
	 * Legend colours painted on the five discount buttons in initView; the cell colours themselves
	 * come from each DiscountTimeInfo.
	 */
	int rgbColor10;
	int rgbColor9;
	int rgbColor8;
	int rgbColor7;
	int rgbColor6;
	int rgbColorSelected;

	/**
	 * The cell currently highlighted, or null when none is; onClick uses it to clear the previous
	 * highlight.
	 */
	private View lastClickView = null;

	@OnClick(R.id.back_ll)
	public void back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		String merchantId = getIntent().getStringExtra("merchant_id");
		if (merchantId != null)
			getDiscountFromNet(merchantId);
	}

	/**
	 * 让适配不同的分辨率
	 */
	private void fitScreen() {
		// Cell width scales the fixed 75 dp by density, e.g. density 2.0 gives 150 px. Cell height
		// is an eighth of the display height, e.g. 1920 px gives 240 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		gridItemWidthPix = (int) (gridItemWidthDp * density);
		gridItemHeightPix = getWindowManager().getDefaultDisplay().getHeight() / 8;
	}

	private void initView() {
		fitScreen();
		for (int i = 0; i < discountLayoutId.length; i++)
			discountLayouts[i] = (LinearLayout) findViewById(discountLayoutId[i]);

		// The same label array feeds the header row and the detail panel, which reads times[time]
		// and times[time + 1] as a slot's bounds.
		times = getResources().getStringArray(R.array.time_array);
		Log.d("------------", "len:" + times.length);
		rgbColor10 = Color.rgb(150, 203, 252);
		rgbColor9 = Color.rgb(3, 137, 252);
		rgbColor8 = Color.rgb(56, 132, 202);
		rgbColor7 = Color.rgb(7, 112, 209);
		rgbColor6 = Color.rgb(5, 92, 172);

		discountBtn1.setBackgroundColor(rgbColor10);
		discountBtn2.setBackgroundColor(rgbColor9);
		discountBtn3.setBackgroundColor(rgbColor8);
		discountBtn4.setBackgroundColor(rgbColor7);
		discountBtn5.setBackgroundColor(rgbColor6);
	}

	private void onCompleteData() {
		// Header labels and grid cells share one size: the computed width, and the height less 2
		// dp.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(gridItemWidthPix,
				gridItemHeightPix - (int) (2 * density));
		
		// Starts at index 1, so the first entry of the time array gets no header label.
		for (int i = 1; i < times.length; i++) {
			TextView date = new TextView(DiscountTimeActivity.this);
			date.setGravity(Gravity.CENTER_VERTICAL);
			date.setText(times[i]);
			date.setTextColor(getResources().getColor(R.color.grey_ligth));
			timeLayout.addView(date, layoutParam);
		}
		for (int i = 0; i < row; i++)
			for (int j = 0; j < gridColumnNum; j++) {
				ImageView item = new ImageView(DiscountTimeActivity.this);
				item.setPadding((int) (2 * density), (int) (2 * density),
						(int) (2 * density), (int) (3.5 * density));
				item.setImageResource(R.drawable.white_drawable);
				// Row-major lookup: row i, column j reads entry i × 48 + j, e.g. row 2, column 5
				// reads index 101.
				DiscountTimeInfo discounttime = discountTimes.get(i
						* gridColumnNum + j);
				// The tag carries the slot's data to showSecondRightLayout when the cell is
				// clicked.
				item.setTag(discounttime);
				int color = discounttime.getColor();
				ColorDrawable cd = new ColorDrawable(color);
				item.setImageDrawable(cd);
				item.setOnClickListener(DiscountTimeActivity.this);
				discountLayouts[i].addView(item, layoutParam);
			}
	}

	private void getDiscountFromNet(String merchantId) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_discount_time"));
		valuePairs.add(new BasicNameValuePair("merchant_id", merchantId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign is computed from the three pairs above and sent as one more body parameter
		// alongside them.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.DiscountTimeUrl, params,
				new RequestCallBack<String>() {
					// Created in onStart, then dismissed in onFailure and on every path of
					// onSuccess.
					LoadingDialog myDialog;

					@Override
					public void onStart() {
						super.onStart();
						myDialog = new LoadingDialog(DiscountTimeActivity.this,
								R.style.dialogNeed, "读取中...");
						myDialog.show();
					};

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMsg("网络未连接");
						myDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------discountTime", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							jsonObject.getString("message");
							// Only code "0" builds the grid; "90002" opens the login screen, and
							// other codes toast the server's message.
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								discountTimes = DiscountTimeInfo
										.JsonToObjects(resultData);
								Log.d("------------", discountTimes.size() + "");
								onCompleteData();
							} else if (code.equals("90002")) {
								//未登录
								startActivity(new Intent(DiscountTimeActivity.this, LoginActivity.class));
							} else {
								BaseUtil.showToast(DiscountTimeActivity.this, jsonObject.getString("message"));
							}
							myDialog.dismiss();
						} catch (Exception e) {
							Log.d("----------------exception", e.toString());
							myDialog.dismiss();
							showMsg("网络未连接");
						}
					}
				});
	}

	private void showMsg(String msg) {
		Toast.makeText(DiscountTimeActivity.this, msg,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Tapping the highlighted cell again clears it and restores the overview panel. Tapping
		// another cell moves the highlight there and shows its details. With nothing highlighted,
		// the tapped cell becomes the highlighted one.
		if (lastClickView != null) {
			lastClickView.setBackgroundResource(0);
			if (lastClickView == v) {
				v.setBackgroundResource(0);
				lastClickView = null;
				showAllDiscountAtRight();
			} else {
				v.setBackgroundResource(R.drawable.grid_item_click_bg);
				showSecondRightLayout(v);
				lastClickView = v;
			}
		} else {
			v.setBackgroundResource(R.drawable.grid_item_click_bg);
			showSecondRightLayout(v);
			lastClickView = v;
		}

	}

	private void showSecondRightLayout(View v) {
		firstRightLayout.setVisibility(View.GONE);
		secondRightLayout.setVisibility(View.VISIBLE);
		Object data = v.getTag();
		if (data != null) {
			DiscountTimeInfo discountInfo = (DiscountTimeInfo) data;
			// A discount of 100.0 is shown as no discount. Any other value is divided by ten for
			// the label, e.g. 85 becomes "8.5折", shown on the cell's own colour.
			if (discountInfo.getDiscount() == 100.0) {
				showDiscountTxt.setText("无折扣");
				showDiscountTxt
						.setTextColor(getResources().getColor(R.color.blue));
				showDiscountTxt.setBackgroundResource(R.drawable.discount_txt_bg);
			} else {
				showDiscountTxt.setText(discountInfo.getDiscount() / 10.0 + "折");
				showDiscountTxt.setTextColor(getResources().getColor(
						R.color.white));
				showDiscountTxt.setBackgroundColor(discountInfo.getColor());
			}
			String[] week = getResources().getStringArray(R.array.week_array);
			// getWeek is 1-based, so week 1 reads week_array[0].
			showWeekTxt.setText(week[discountInfo.getWeek() - 1]);
			showTime1Txt.setText(times[discountInfo.getTime()]);
			// The end label is the next time entry, so getTime must be below the last index of the
			// array.
			showTime2Txt.setText(times[discountInfo.getTime() + 1]);
		}
	}

	private void showAllDiscountAtRight() {
		firstRightLayout.setVisibility(View.VISIBLE);
		secondRightLayout.setVisibility(View.GONE);
	}
}
