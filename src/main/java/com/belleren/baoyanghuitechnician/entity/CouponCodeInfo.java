/*
 * Holds one discount code and builds the signed request bodies for listing codes, adding a code
 * and changing a code's note. It also turns the server's JSON back into these objects. Each
 * builder reads the user code and technician id from the MApplication singleton and collects
 * name/value pairs that name the action. It then appends a "sign" computed over exactly those
 * pairs. The list parser hands each element of "items" to the single-item parser.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponCodeInfo implements Serializable {

	private String expiredAt;
	private String id;
	private String note;
	/**
	 * Stays 0 when the JSON has no readable status, so a parsed 0 looks the same as a missing
	 * value.
	 */
	private int status;
	private String verifyCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExpiredAt() {
		return expiredAt;
	}

	public void setExpiredAt(String expiredAt) {
		this.expiredAt = expiredAt;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	

	/**
	 * Builds a paged, keyword-filtered list request. The page values become decimal strings, so
	 * currentPage 2 and pageSize 20 are sent as "2" and "20". merchant_id is filled from the
	 * technician id.
	 */
	public static RequestParams getApiParamsOfCode(int currentPage,
			int pageSize,String key) {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content",
				"get_discount_codes"));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("merchant_id", merchantId));
		params.add(new BasicNameValuePair("current_page_num", ""
				+ currentPage));
		params.add(new BasicNameValuePair("page_size", ""
				+ pageSize));
		params.add(new BasicNameValuePair("keyword", key));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		// The sign is computed from the list only after every other pair is in it, so any pair
		// added to requestParams after this line would not be covered by the signature.
		requestParams.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));
		return requestParams;
	}
	/**
	 * Sends the code's id and current note. The code id is also passed as the second argument to
	 * getSignString, where the other builders pass an empty string.
	 */
	public static RequestParams getApiParamsOfSaveNote(CouponCodeInfo codeInfo){
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "PUT"));
		params.add(new BasicNameValuePair("request_content",
				"change_note"));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("code_id", codeInfo.getId()));
		params.add(new BasicNameValuePair("note", codeInfo.getNote()));
		params.add(new BasicNameValuePair("merchant_id", merchantId));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		requestParams.addBodyParameter("sign",
				StringUtil.getSignString(params, codeInfo.getId()));
		return requestParams;
	}
	/**
	 * Needs no input beyond the session values, so the request carries only the action, user code
	 * and merchant id.
	 */
	public static RequestParams getApiParamsOfAddCode(){
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "POST"));
		params.add(new BasicNameValuePair("request_content",
				"add_discount_code"));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("merchant_id", merchantId));
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		requestParams.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));
		return requestParams;
	}
	/**
	 * Reads the four core fields in one try block in order, so the first failure skips the rest.
	 * If "id" is missing, expiredAt is set, id and verifyCode stay null, status stays 0, and the
	 * object is still returned.
	 */
	public static CouponCodeInfo jsonToCouponCodeInfo(JSONObject item) {
		CouponCodeInfo m = new CouponCodeInfo();
		try {
			m.setExpiredAt(item.getString("expiredAt"));
			m.setId(item.getString("id"));
			m.setStatus(item.getInt("status"));
			m.setVerifyCode(item.getString("verifyCode"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}

		// The note is read on its own so that its absence never blocks the core fields; an
		// unreadable note becomes "".
		try {
			m.setNote(item.getString("note"));
		} catch (Exception e) {
			m.setNote("");
		}
		return m;
	}
	
	/**
	 * Parses in array order. A missing "items" yields an empty list. If an element is not a JSON
	 * object, the cast fails and the loop stops there, returning only the codes parsed before it.
	 */
	public static List<CouponCodeInfo> jsonToCouponCodeInfos(JSONObject resultData) {
		List<CouponCodeInfo> cs = new ArrayList<CouponCodeInfo>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				// 解析json数组
				JSONObject item = (JSONObject) itemsArr.get(i);
				cs.add(jsonToCouponCodeInfo(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
}
