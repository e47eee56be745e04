/*
 * Holds one coupon order as text fields and parses a page of them from a server reply. All fields
 * are filled only by JsonToCouponOrder and read through getters, so an instance is effectively
 * read-only after parsing.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the merchant's coupon-order list (get_merchant_coupon_orders). Serializable, as it is
 * handed to the detail screen as an intent extra.
 */
public class CouponOrderInfo implements Serializable {
	private String orderId;
	private String orderStatus;
	private String payTime;
	private String couponId;
	private String couponName;
	private String buyCount;
	private String placeName;
	/**
	 * Order price and pay price are kept as separate server values, so any discount between them
	 * shows only by comparing the two.
	 */
	private String orderPrice;
	private String payPrice;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getCouponId() {
		return couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	/**
	 * One order per entry of "items". A bad entry ends the list; the orders read before it are
	 * kept.
	 */
	public static List<CouponOrderInfo> JsonToCouponOrder(JSONObject resultData) {
		List<CouponOrderInfo> lst = new ArrayList<CouponOrderInfo>();
		try {
			// Without an "items" array nothing is parsed and an empty list is returned.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = itemsArr.getJSONObject(i);
				CouponOrderInfo c = new CouponOrderInfo();
				// Every field uses getString, which throws on a missing key. One incomplete entry
				// stops parsing at that point, and that entry is not added.
				c.orderId = item.getString("orderId");
				c.orderStatus = item.getString("orderStatus");
				c.payTime = item.getString("payTime");
				c.couponId = item.getString("couponId");
				c.couponName = item.getString("couponName");
				c.buyCount = item.getString("buyCount");
				c.placeName = item.getString("placeName");
				c.orderPrice = item.getString("orderPrice");
				c.payPrice = item.getString("payPrice");
				lst.add(c);
			}
		} catch (Exception e) {
			// Parse failures are only logged, so the caller cannot tell an empty page from a
			// malformed one.
			Log.d("-------", e.toString());
		}
		return lst;
	}
}
