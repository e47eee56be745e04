/*
 * Builds the request for a technician's overall income summary and parses the reply into total
 * income, a list of monthly amounts, and this month's paid coupon and service amounts.
 * jsonToFinanInfo reads each value in its own try block. A missing key leaves that double at 0.0,
 * or the list null, without stopping the other reads. It then derives monthTotalAmount from the
 * two month figures.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FinancialInfo {
	private double totaAmount;
	/**
	 * Stays null if monthlyAmount is absent or any element lacks a numeric monthAmount, because
	 * the list is only set after the whole loop succeeds.
	 */
	private List<Double> monthlyAmountList;
	private double monthTotalAmount;
	private double monthServiceAmount;
	private double monthCouponAmount;

	public List<Double> getMonthlyAmountList() {
		return monthlyAmountList;
	}

	public void setMonthlyAmountList(List<Double> monthlyAmountList) {
		this.monthlyAmountList = monthlyAmountList;
	}

	public double getTotaAmount() {
		return totaAmount;
	}

	public void setTotaAmount(double totaAmount) {
		this.totaAmount = totaAmount;
	}

	public double getMonthTotalAmount() {
		return monthTotalAmount;
	}

	public void setMonthTotalAmount(double monthTotalAmount) {
		this.monthTotalAmount = monthTotalAmount;
	}

	public double getMonthServiceAmount() {
		return monthServiceAmount;
	}

	public void setMonthServiceAmount(double monthServiceAmount) {
		this.monthServiceAmount = monthServiceAmount;
	}

	public double getMonthCouponAmount() {
		return monthCouponAmount;
	}

	public void setMonthCouponAmount(double monthCouponAmount) {
		this.monthCouponAmount = monthCouponAmount;
	}

	public static RequestParams getApiParamsOfFinancial() {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_financial_information"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("merchant_id", merchantId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign is computed from valuePairs, so a new field must be appended to valuePairs
		// before this call to be included.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	public static FinancialInfo jsonToFinanInfo(JSONObject item) {
		FinancialInfo m = new FinancialInfo();
		try {
			JSONArray monthlyArray = item.getJSONArray("monthlyAmount");
			if (monthlyArray != null) {
				List<Double> monthlyAmounts = new ArrayList<Double>();
				for (int i = 0; i < monthlyArray.length(); i++) {
					double v = monthlyArray.getJSONObject(i).getDouble(
							"monthAmount");
					monthlyAmounts.add(v);
				}
				Log.d("-------", ":" + monthlyAmounts.size());
				m.setMonthlyAmountList(monthlyAmounts);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}

		try {
			m.setTotaAmount(item.getDouble("totalIncome"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setMonthCouponAmount(item.getDouble("monthPayedCouponAmount"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setMonthServiceAmount(item.getDouble("monthPayedServiceAmount"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		// Computed after both parts are read, so a missing part counts as 0.0. For example,
		// coupons 120.5 and services 30 give 150.5, while a missing coupon amount gives 30.
		m.setMonthTotalAmount(m.getMonthCouponAmount()
				+ m.getMonthServiceAmount());
		return m;
	}
}
