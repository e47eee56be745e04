/*
 * Holds the completion time, order price and item lines of a third-party maintenance order, parsed
 * from a server reply with the same stop-at-first-missing-key rule as ServiceOrderDetailInfo.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Detail of a third-party maintenance order (get_merchant_maintenance_order_detial).
 */
public class ServiceOrderDetailInfoThird {
	private String completedAt;
	private String orderPrice;
	/**
	 * Starts empty, so getOrderItemList never returns null.
	 */
	private ArrayList<OrderItemInfo> orderItemList = new ArrayList<OrderItemInfo>();

	public String getCompletedAt() {
		return completedAt;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public ArrayList<OrderItemInfo> getOrderItemList() {
		return orderItemList;
	}

	public static ServiceOrderDetailInfoThird jsonToObj(JSONObject resultData) {
		ServiceOrderDetailInfoThird d = new ServiceOrderDetailInfoThird();
		try {
			// A missing "completedAt" leaves all three values at their defaults, because the reads
			// share one try.
			d.completedAt = resultData.getString("completedAt");
			d.orderPrice = resultData.getString("orderPrice");
			d.orderItemList = OrderItemInfo.jsonToOrderItems(resultData.getJSONArray("orderItemList"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return d;
	}
}
