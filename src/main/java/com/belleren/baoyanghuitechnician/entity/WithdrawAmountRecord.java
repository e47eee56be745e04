/*
 * Holds one withdrawal request (status code, amount text, creation time) and parses a page of them
 * from a server reply.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One withdrawal request of the merchant (get_withdraw_records). status: 0 申请中, 1 已完成,
 * 2 已取消, 3 已拒绝.
 */
public class WithdrawAmountRecord {
	private int status;
	private String withdrawAmount;
	private String createdAt;

	public int getStatus() {
		return status;
	}

	public String getWithdrawAmount() {
		return withdrawAmount;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public static List<WithdrawAmountRecord> jsonToWithdrawAmountRecords(JSONObject resultData) {
		List<WithdrawAmountRecord> lst = new ArrayList<WithdrawAmountRecord>();
		try {
			// A missing "items" array yields an empty list.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = itemsArr.getJSONObject(i);
				WithdrawAmountRecord r = new WithdrawAmountRecord();
				// getInt throws on a missing status. That stops the loop, and the records before
				// it are kept.
				r.status = item.getInt("status");
				r.withdrawAmount = item.getString("withdrawAmount");
				r.createdAt = item.getString("createdAt");
				lst.add(r);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return lst;
	}
}
