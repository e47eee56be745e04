/*
 * Turns the items array of an account-flow reply into AccountBalanceInfo objects, one per entry,
 * and copies every field as a string.
 */
package com.belleren.baoyanghuitechnician.service;

import com.belleren.baoyanghuitechnician.entity.AccountBalanceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户余额的service
 * 
 *
 */
public class AccounBalanceService {

	/**
	 * Every key is required. The first missing one, or a missing items array, ends parsing, and
	 * the list built so far is returned: a bad third entry yields only the first two. The result
	 * is never null.
	 */
	public static List<AccountBalanceInfo> JsonToAccount(JSONObject resultData){
		List<AccountBalanceInfo> lst = new ArrayList<AccountBalanceInfo>();
		try {
			JSONArray itemsArr=resultData.getJSONArray("items");
			for(int i=0;i<itemsArr.length();i++){
				JSONObject items=(JSONObject) itemsArr.get(i);
	 			AccountBalanceInfo account = new AccountBalanceInfo();
	 			account.setFlowId(items.getString("flowId"));
	 			account.setAccountId(items.getString("accountId"));	
	 			account.setChangeType(items.getString("changeType"));
	 			account.setAmount(items.getString("amount"));
	 			account.setIncome(items.getString("income"));
	 			account.setOutgo(items.getString("outgo"));
	 			account.setAccountBalance(items.getString("accountBalance"));
	 			account.setNote(items.getString("note"));
	 			account.setCreatedAt(items.getString("createdAt"));
	 			account.setUpdatedAt(items.getString("updatedAt"));
	 			lst.add(account);  
			}
			return lst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
}
