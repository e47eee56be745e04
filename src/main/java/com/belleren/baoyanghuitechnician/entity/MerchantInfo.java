/*
 * Holds the technician's dashboard summary and builds signed requests for it and several related
 * calls: fetching the summary, reading and changing the online-service status, registering, and
 * paging through photos. Each builder collects name-value pairs, adds them as body parameters, and
 * appends a sign computed from those pairs. The summary and online-service calls pass the
 * technician id as the sign's second argument, while registration and photos pass an empty string.
 * jsonToMerchantInfo fills the object from a reply. Required keys are read together, and optional
 * ones are read one by one with defaults.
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
import org.json.JSONObject;

public class MerchantInfo {
	private String userId;
	private String lastLoginTime;
	private String placeName;
	private double evaluation;
	private String storeSum;
	/**
	 * authenticationFlg and the service counters are ints, while storeSum, intstoreSum, pointSum
	 * and waitAccepted are kept as strings.
	 */
	private int authenticationFlg;
	private int waitServiceOrderSum;
	private int todayServiceSum;
	private int todayDoService;
	private int monthDoService;
	private String merchantPlaceId;
	private String intstoreSum;
	private String pointSum;
	private String iconName;
	private String waitAccepted;
	
	public String getWaitAccepted() {
		return waitAccepted;
	}

	public void setWaitAccepted(String waitAccepted) {
		this.waitAccepted = waitAccepted;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public double getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(double evaluation) {
		this.evaluation = evaluation;
	}

	public String getStoreSum() {
		return storeSum;
	}

	public void setStoreSum(String storeSum) {
		this.storeSum = storeSum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAuthenticationFlg() {
		return authenticationFlg;
	}

	public void setAuthenticationFlg(int authenticationFlg) {
		this.authenticationFlg = authenticationFlg;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getPointSum() {
		return pointSum;
	}

	public void setPointSum(String pointSum) {
		this.pointSum = pointSum;
	}

	public String getIntstoreSum() {
		return intstoreSum;
	}

	public void setIntstoreSum(String intstoreSum) {
		this.intstoreSum = intstoreSum;
	}

	public String getMerchantPlaceId() {
		return merchantPlaceId;
	}

	public void setMerchantPlaceId(String merchantPlaceId) {
		this.merchantPlaceId = merchantPlaceId;
	}

	public int getTodayServiceSum() {
		return todayServiceSum;
	}

	public void setTodayServiceSum(int todayServiceSum) {
		this.todayServiceSum = todayServiceSum;
	}

	public int getWaitServiceOrderSum() {
		return waitServiceOrderSum;
	}

	public void setWaitServiceOrderSum(int waitServiceOrderSum) {
		this.waitServiceOrderSum = waitServiceOrderSum;
	}

	public int getTodayDoService() {
		return todayDoService;
	}

	public void setTodayDoService(int todayDoService) {
		this.todayDoService = todayDoService;
	}

	public int getMonthDoService() {
		return monthDoService;
	}

	public void setMonthDoService(int monthDoService) {
		this.monthDoService = monthDoService;
	}

	public static RequestParams getApiParams() {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_merchant_info"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		// Here the id is sent under technician_id, and it is also passed into getSignString as the
		// second argument.
		valuePairs.add(new BasicNameValuePair("technician_id", merchantId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, merchantId));
		return params;
	}

	/**
	 * Reads the current online-service status; getAppointmentOnlineParams below builds the
	 * matching PUT that changes it.
	 */
	public static RequestParams getAppointmentParams() {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_online_service_status"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("technician_id", merchantId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, merchantId));
		return params;
	}

	/**
	 * appointment is sent as the decimal text of online_service_flg, so 1 is sent as "1", and the
	 * request uses PUT rather than GET.
	 */
	public static RequestParams getAppointmentOnlineParams(int appointment) {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"modify_online_service"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("technician_id", merchantId));
		valuePairs.add(new BasicNameValuePair("online_service_flg", appointment
				+ ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, merchantId));
		return params;
	}

	/**
	 * Registration reads nothing from MApplication. The password, mobile and captcha are its only
	 * inputs, and all of them go into the signed pairs.
	 */
	public static RequestParams getApiParamsOfRegist(String pwd, String mobile, String captcha) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "POST"));
		valuePairs.add(new BasicNameValuePair("request_content", "register"));
		valuePairs.add(new BasicNameValuePair("password", pwd));
		valuePairs.add(new BasicNameValuePair("mobile", mobile));
		valuePairs.add(new BasicNameValuePair("captcha", captcha));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	/**
	 * currentPageNum and pageSize are sent as decimal text, so page 2 of size 20 becomes
	 * current_page_num "2" and page_size "20". The sign here uses an empty second argument even
	 * though technician_id is in the pairs.
	 */
	public static RequestParams getApiParamsOfGetPlacePhotos(int pageSize,
			int currentPageNum) {
		String merchantId = MApplication.getInstance().getTechnicianId();
		String userCode = MApplication.getInstance().getUserCode();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_technician_photos"));
		valuePairs.add(new BasicNameValuePair("technician_id", merchantId));
		valuePairs.add(new BasicNameValuePair("usercode", userCode));
		valuePairs.add(new BasicNameValuePair("current_page_num", currentPageNum
				+ ""));
		valuePairs.add(new BasicNameValuePair("page_size", pageSize + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	public static MerchantInfo jsonToMerchantInfo(JSONObject item) {
		MerchantInfo m = new MerchantInfo();
		// These ten keys share one try, so the first key that is missing or of the wrong type
		// stops the rest. For example, a missing todayService leaves userId, authenticationFlg,
		// placeName, evaluation and storeSum unset. The reply key todayService feeds
		// todayServiceSum.
		try {
			m.setLastLoginTime(item.getString("lastLoginTime"));
			m.setMerchantPlaceId(item.getString("merchantPlaceId"));
			m.setMonthDoService(item.getInt("monthDoService"));
			m.setTodayDoService(item.getInt("todayDoService"));
			m.setTodayServiceSum(item.getInt("todayService"));
			m.setUserId(item.getString("userId"));
			m.setAuthenticationFlg(item.getInt("authenticationFlg"));
			m.setPlaceName(item.getString("placeName"));
			// evaluation is read with getDouble, which in org.json also accepts a numeric string.
			m.setEvaluation(item.getDouble("evaluation"));
			m.setStoreSum(item.getString("storeSum"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		// The remaining keys are optional, and each has its own try. A missing iconName or
		// waitAccepted stays null, a missing waitServiceOrderSum becomes 0, and a missing
		// intstoreSum becomes "0".
		try {
			m.setIconName(item.getString("iconName"));
		} catch (Exception e) {

		}
		try {
			m.setWaitServiceOrderSum(item.getInt("waitServiceOrderSum"));
		} catch (Exception e) {
			m.setWaitServiceOrderSum(0);
		}
		try {
			m.setIntstoreSum(item.getString("intstoreSum"));
		} catch (Exception e) {
			m.setIntstoreSum("0");
		}
		
		try {
			m.setWaitAccepted(item.getString("waitAccepted"));
		} catch (Exception e) {

		}
		return m;
	}

}
