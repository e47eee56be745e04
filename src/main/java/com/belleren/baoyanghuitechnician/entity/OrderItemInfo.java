/*
 * Holds one line of an order's contents (category, content, count bought) and parses an
 * "orderItemList" array into these lines. Both order-detail parsers call this.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of an order's detail: category, content and the count bought.
 */
public class OrderItemInfo {
	private String itemCategory;
	private String itemContent;
	private String buyCount;

	public String getItemCategory() {
		return itemCategory;
	}

	public String getItemContent() {
		return itemContent;
	}

	public String getBuyCount() {
		return buyCount;
	}

	/**
	 * The items of an "orderItemList" array, in server order.
	 */
	public static ArrayList<OrderItemInfo> jsonToOrderItems(JSONArray itemsArr) throws JSONException {
		ArrayList<OrderItemInfo> lst = new ArrayList<OrderItemInfo>();
		for (int i = 0; i < itemsArr.length(); i++) {
			JSONObject item = itemsArr.getJSONObject(i);
			OrderItemInfo o = new OrderItemInfo();
			// getString requires all three keys; any missing key throws out of the method.
			o.itemCategory = item.getString("itemCategory");
			o.itemContent = item.getString("itemContent");
			o.buyCount = item.getString("buyCount");
			lst.add(o);
		}
		return lst;
	}
}
