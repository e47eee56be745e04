/*
 * Builds the request for one month's income breakdown and parses the reply into a month total plus
 * per-day rows. getApiParamsOfFinancialDetail packs the year, month and income type with the user
 * code, the technician id and a sign. jsonToFinanInfoDetail reads dailyAmount into {day, amount}
 * string pairs and monthAmount into a Double. Each read has its own try, so one missing key leaves
 * only its own field null.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.BaseUtil;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FinancialDetialInfo {
	private Double monthAmount;
	private List<String[]> dailyAmount;

	public Double getMonthAmount() {
		return monthAmount;
	}

	public void setMonthAmount(Double monthAmount) {
		this.monthAmount = monthAmount;
	}

	public List<String[]> getDailyAmount() {
		return dailyAmount;
	}

	public void setDailyAmount(List<String[]> dailyAmount) {
		this.dailyAmount = dailyAmount;
	}

	public static RequestParams getApiParamsOfFinancialDetail(int year,
			int month, int inputType) {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_monthly_financial_information"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("merchant_id", merchantId));
		valuePairs.add(new BasicNameValuePair("month", month + ""));
		valuePairs.add(new BasicNameValuePair("year", year + ""));
		valuePairs.add(new BasicNameValuePair("income_type", inputType + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign is derived from valuePairs as built so far, so any new request field must be
		// added to valuePairs before this line.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	public static FinancialDetialInfo jsonToFinanInfoDetail(JSONObject item,
			int month, int year) {
		FinancialDetialInfo m = new FinancialDetialInfo();
		try {
			JSONArray monthlyArray = item.getJSONArray("dailyAmount");
			if (monthlyArray != null) {
				List<String[]> dailys = new ArrayList<String[]>();
				Log.d("--------:", monthlyArray.length() + "");
				// For the current or a past month, an empty array is padded with zero rows,
				// counting down from the value of calDayByYearAndMonth. If that value is 30, the
				// rows run {"30","0"} through {"1","0"}. For a later month, an empty array goes to
				// the else loop and the list stays empty.
				if (monthlyArray.length() == 0
						&& (year < BaseUtil.getNowYear()
								|| (year == BaseUtil.getNowYear()
										&& month <= BaseUtil.getNowMonth()))) {
					int day = BaseUtil.calDayByYearAndMonth(year, month);
					for (int i = day; i > 0; i--) {
						dailys.add(new String[] { i + "", 0 + "" });
					}
				} else {
					for (int i = 0; i < monthlyArray.length(); i++) {
						dailys.add(new String[] {
								monthlyArray.getJSONObject(i).getString(
										"dayStr"),
								monthlyArray.getJSONObject(i).getString(
										"dayAmount") });
					}
				}
				m.setDailyAmount(dailys);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setMonthAmount(item.getDouble("monthAmount"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return m;
	}
}
