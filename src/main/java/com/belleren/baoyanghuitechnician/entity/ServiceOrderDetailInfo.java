/*
 * Holds the full detail of one merchant order (customer, prices, point deduction, times and bought
 * items) and parses it from a server reply. Every field is read once in a fixed order by
 * JsonToServiceOrderDetail.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Detail of a merchant order (get_merchant_order_detail), for service and coupon orders alike.
 */
public class ServiceOrderDetailInfo {
	private String orderType;
	private String outTradeNo;
	private String payType;
	private String createdAt;
	private String orderPrice;
	private String payPrice;
	private String pointDeduction;
	/**
	 * Filled from the "customerName" key and read back through getCustonerName.
	 */
	private String custonerName;
	private String customerMobile;
	private String orderStatus;
	private String completedAt;
	private String usedAt;
	/**
	 * Starts as an empty list, so getOrderItemList never returns null, even when parsing stops
	 * before the items are read.
	 */
	private ArrayList<OrderItemInfo> orderItemList = new ArrayList<OrderItemInfo>();

	public String getOrderType() {
		return orderType;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getPayType() {
		return payType;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getPointDeduction() {
		return pointDeduction;
	}

	public String getCustonerName() {
		return custonerName;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getCompletedAt() {
		return completedAt;
	}

	public String getUsedAt() {
		return usedAt;
	}

	public ArrayList<OrderItemInfo> getOrderItemList() {
		return orderItemList;
	}

	/**
	 * Fields are read in order inside one try; the first missing key leaves the rest unset.
	 */
	public static ServiceOrderDetailInfo JsonToServiceOrderDetail(JSONObject resultData) {
		ServiceOrderDetailInfo d = new ServiceOrderDetailInfo();
		try {
			// Because one try covers every read, if for example "payType" is missing, orderType
			// and outTradeNo are set and all later fields stay null with an empty item list.
			d.orderType = resultData.getString("orderType");
			d.outTradeNo = resultData.getString("outTradeNo");
			d.payType = resultData.getString("payType");
			d.createdAt = resultData.getString("createdAt");
			d.orderPrice = resultData.getString("orderPrice");
			d.payPrice = resultData.getString("payPrice");
			d.pointDeduction = resultData.getString("pointDeduction");
			d.custonerName = resultData.getString("customerName");
			d.customerMobile = resultData.getString("customerMobile");
			d.orderStatus = resultData.getString("orderStatus");
			d.completedAt = resultData.getString("completedAt");
			d.usedAt = resultData.getString("usedAt");
			// Item lines are read last, so any earlier missing key leaves the list empty. A bad
			// item line keeps the default empty list, because the assignment never happens.
			d.orderItemList = OrderItemInfo.jsonToOrderItems(resultData.getJSONArray("orderItemList"));
		} catch (Exception e) {
			// The partly filled object is still returned; failures are only logged.
			Log.d("-------", e.toString());
		}
		return d;
	}
}
