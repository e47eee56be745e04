/*
 * Holds one bank account record of the current merchant, and builds and parses the request that
 * lists these records. getApiParamsOfBankAccount sends a signed GET for get_bank_accounts, with
 * the technician id as merchant_id. jsonToObjs walks the reply's items array and hands each
 * element to jsonToObj, which copies eight string fields into a new record.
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

public class MerchantBankAccounts {
	private String accountId;
	private String merchantId;
	private String accountOwner;
	private String openingBank;
	private String openingBankBranch;
	private String accountNo;
	/**
	 * createdAt and updatedAt are kept as the raw strings from the reply, and no date parsing is
	 * done here.
	 */
	private String createdAt;
	private String updatedAt;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAccountOwner() {
		return accountOwner;
	}

	public void setAccountOwner(String accountOwner) {
		this.accountOwner = accountOwner;
	}

	public String getOpeningBank() {
		return openingBank;
	}

	public void setOpeningBank(String openingBank) {
		this.openingBank = openingBank;
	}

	public String getOpeningBankBranch() {
		return openingBankBranch;
	}

	public void setOpeningBankBranch(String openingBankBranch) {
		this.openingBankBranch = openingBankBranch;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public static RequestParams getApiParamsOfBankAccount() {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"get_bank_accounts"));
		valuePairs.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		valuePairs.add(new BasicNameValuePair("merchant_id", merchantId));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// Signing comes after the last valuePairs.add, so every signed field must be in valuePairs
		// before this call.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	public static MerchantBankAccounts jsonToObj(JSONObject item) {
		MerchantBankAccounts m = new MerchantBankAccounts();
		// All reads share one try, so the first missing key stops the rest. If createdAt is
		// absent, accountId, accountNo and accountOwner are set, but merchantId, openingBank,
		// openingBankBranch and updatedAt stay null. The partly filled object is still returned.
		try {
			m.setAccountId(item.getString("accountId"));
			m.setAccountNo(item.getString("accountNo"));
			m.setAccountOwner(item.getString("accountOwner"));
			m.setCreatedAt(item.getString("createdAt"));
			m.setMerchantId(item.getString("merchantId"));
			m.setOpeningBank(item.getString("openingBank"));
			m.setOpeningBankBranch(item.getString("openingBankBranch"));
			m.setUpdatedAt(item.getString("updatedAt"));

		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return m;
	}

	public static List<MerchantBankAccounts> jsonToObjs(JSONObject resultData) {
		List<MerchantBankAccounts> cs = new ArrayList<MerchantBankAccounts>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				// An element that is not a JSON object throws here. The outer catch then ends the
				// loop, and the accounts parsed so far are returned. A missing items key gives an
				// empty list.
				JSONObject item = (JSONObject) itemsArr.get(i);
				MerchantBankAccounts m = jsonToObj(item);
				cs.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
}
