/*
 * Shows daily income for one month and one income type. onCreate loads the type names, sets the
 * year and month fields to today, labels the header and requests the current month with type index
 * 0. A successful reply builds mFinancialDetialInfo, and loadDataView rebuilds the list as one
 * FinancialDetialView row per calendar day, scaled against the month's largest daily amount.
 * Tapping the title opens a picker dialog. Its confirm button stores the chosen year, month and
 * type in the fields that loadDataView reads, relabels the header and fetches again.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.belleren.baoyanghuitechnician.entity.FinancialDetialInfo;
import com.belleren.baoyanghuitechnician.ui.widget.FinancialSelector;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.view.FinancialDetialView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * 财务明细界面
 * 
 */
@ContentView(R.layout.activity_financial_detail)
public class FinancialDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Cleared and refilled with one row per day on each loadDataView.
	 */
	@ViewInject(R.id.content_layout)
	private LinearLayout mDaliyAmountLayout;
	@ViewInject(R.id.total_txt)
	private TextView mTotalTxt;
	@ViewInject(R.id.detail_title_txt)
	private TextView subTitle;

	@ViewInject(R.id.dropdown_img)
	private ImageView mDropdownImg;
	/**月总金额对象*/
	private FinancialDetialInfo mFinancialDetialInfo;

	@OnClick(R.id.back_ll)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.title_wrap_txt)
	public void title(View v) {
		// mInputType is filled by initData in onCreate, so the type list is ready before this can
		// be tapped.
		showFinancialSelector(this, mInputType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		// initView indexes mInputType, so initData must run first; index 0 selects the array's
		// first entry.
		initView(BaseUtil.getNowMonth(), 0);
		getFinancialDetail(BaseUtil.getNowYear(), BaseUtil.getNowMonth(), 0);
	}

	/**
	 * Builds labels from the month number and a type name, e.g. m=3 gives "3月" followed by the
	 * name; incomeTypeIndex must be within mInputType.
	 */
	private void initView(int m, int incomeTypeIndex) {
		((TextView) findViewById(R.id.title1_txt)).setText(m + "月"
				+ mInputType[incomeTypeIndex]);
		mDropdownImg.setVisibility(View.VISIBLE);
		subTitle.setText(m + "月" + mInputType[incomeTypeIndex] + "金额(元)");
	}

	/**
	 * Month currently shown; loadDataView uses these fields rather than the request arguments to
	 * size and date rows, and the picker's confirm updates them.
	 */
	private int year;
	private int month;
	private int incomeTypeIndex;
	private String[] mInputType;

	private void initData() {
		mInputType = getResources()
				.getStringArray(R.array.financial_drop_array);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
		month = calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 加载图表
	 */
	private void loadDataView() {
		// Clearing first makes a new fetch replace the rows instead of adding below them.
		mDaliyAmountLayout.removeAllViews();
		// Concatenating with "" prints the amount in default string form, not formatted to two
		// decimals.
		mTotalTxt.setText(mFinancialDetialInfo.getMonthAmount() + "");
		List<String[]> daliys = mFinancialDetialInfo.getDailyAmount();
		int tb = getResources().getDimensionPixelSize(
				R.dimen.financial_margin_tb);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, tb * 2);
		param.setMargins(tb / 3, tb, tb / 3, 0);
		// Each entry is a {day, amount} string pair; the scan starts from entry 0, so the list
		// must be non-empty or get(0) throws into the callback's catch.
		float maxf = Float.valueOf(daliys.get(0)[1]);
		// Finds the largest amount, e.g. amounts 12.5, 40.9 and 7 leave maxf at 40.9.
		if (daliys.size() != 1) {
			for (int i = 0; i < daliys.size() - 1; i++) {
				float temp = Float.valueOf(daliys.get(i + 1)[1]);
				if (maxf < temp) {
					maxf = temp;
				}
			}
		}
		// The cast truncates, so 40.9 becomes 40, the scale maximum for every row.
		int max = (int) maxf;
		Log.d("-----","max:"+max);
		// Days in the shown month, so every calendar day gets a row even when it has no entry.
		int dayCount = BaseUtil.calDayByYearAndMonth(year, month);
		// 设置进度条
		for (int i = dayCount; i > 0; i--) {
			String data = "0";
			// Days with no entry show "0", and if a day appears twice the later entry wins.
			for (int j = 0; j < daliys.size(); j++) {
				if (Integer.valueOf(daliys.get(j)[0]) == i) {
					data = daliys.get(j)[1];
				}
			}
			String montStr, dayStr;
			// Zero-padding makes month 3, day 5 read year-03-05.
			if (month < 10) {
				montStr = "0" + month;
			} else {
				montStr = month + "";
			}
			if (i < 10) {
				dayStr = "0" + i;
			} else {
				dayStr = i + "";
			}
			String date = year + "-" + montStr + "-" + dayStr;
			// The progress value is truncated, e.g. "40.9" gives 40, which equals max here, while
			// the label keeps the original string.
			float dataProgress = Float.valueOf(data);
			FinancialDetialView v = new FinancialDetialView(
					this, max, (int) dataProgress, date + "     "
							+ data);
			mDaliyAmountLayout.addView(v, param);
		}
	}

	/**
	 * These parameters shadow the fields; the dialog's confirm sets the fields to the same values
	 * before calling, so request and row dates agree.
	 */
	private void getFinancialDetail(final int year, final int month,
			final int incomeTypeIndex) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.FinancialServerUrl,
				FinancialDetialInfo.getApiParamsOfFinancialDetail(year, month,
						incomeTypeIndex), new RequestCallBack<String>() {
					LoadingDialog loadingDialog;

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = new LoadingDialog(
								FinancialDetailActivity.this, R.style.dialogNeed,
								"获取中...");
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(FinancialDetailActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------getFinancialDetail",
								responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String code = jsonObject.getString("code");// 返回码
							String message = jsonObject.getString("message");// 返回信息
							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								mFinancialDetialInfo = FinancialDetialInfo
										.jsonToFinanInfoDetail(resultData,
												month, year);
								// A null result leaves the previous rows on screen.
								if (mFinancialDetialInfo != null) {
									loadDataView();
								}
							}else if (code.equals("90002")) {
								startActivity(new Intent(FinancialDetailActivity.this,LoginActivity.class));
							} else {
								BaseUtil.showToast(FinancialDetailActivity.this,jsonObject.getString("message"));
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

	/**
	 * 日期选择器(控件)
	 * 
	 * @param context
	 */
	public void showFinancialSelector(final Activity context,
			String[] inputType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 加载视图
		final View timepickerview = inflater.inflate(
				R.layout.financial_picker, null);
		// The picker wraps the inflated view, which becomes the dialog body through setView.
		final FinancialSelector selector = new FinancialSelector(timepickerview);
		selector.mTextSize = context.getResources().getDimensionPixelSize(
				R.dimen.whell_text_size);
		// 初始化控件
		selector.initDateTimePicker(year, month, inputType, incomeTypeIndex);
		View convertView = inflater.inflate(R.layout.time_dialog, null);
		new AlertDialog.Builder(context)
				.setCustomTitle(convertView)
				.setView(timepickerview)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Keys "year", "month" and "income_type" are read, and unboxing a missing
						// key throws NullPointerException.
						Map<String, Integer> selected = selector.getSelect();
						year = selected.get("year");
						month = selected.get("month");
						incomeTypeIndex = selected.get("income_type");
						// The header updates at once, but rows change only if the fetch succeeds.
						initView(month, incomeTypeIndex);
						getFinancialDetail(year, month, incomeTypeIndex);

					}
				}).show();
	}
}
