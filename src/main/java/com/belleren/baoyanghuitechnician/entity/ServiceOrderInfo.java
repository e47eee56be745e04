/*
 * Holds one service order row (car, service time, status, prices and item categories) and parses a
 * page of them from a server reply. The list screen reads it through its getters only.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the merchant's service-order list (get_merchant_service_orders).
 */
public class ServiceOrderInfo {
	private String orderId;
	private String licenseNumber;
	private String serviceTime;
	private String model;
	private String series;
	private String styleYear;
	private String brand;
	private String salesName;
	private String orderStatus;
	private String payType;
	private String orderPrice;
	private String payPrice;
	/**
	 * Null until JsonToServiceOrder fills it, so an instance built any other way returns null
	 * here.
	 */
	private List<ServiceOrderItemInfo> orderItem;

	public String getOrderId() {
		return orderId;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public String getModel() {
		return model;
	}

	public String getSeries() {
		return series;
	}

	public String getStyleYear() {
		return styleYear;
	}

	public String getBrand() {
		return brand;
	}

	public String getSalesName() {
		return salesName;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPayType() {
		return payType;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public List<ServiceOrderItemInfo> getOrderItem() {
		return orderItem;
	}

	/**
	 * One order per entry of "items", each with its "orderItem" array. A bad entry ends the
	 * list; the orders read before it are kept.
	 */
	public static List<ServiceOrderInfo> JsonToServiceOrder(JSONObject resultData) {
		List<ServiceOrderInfo> lst = new ArrayList<ServiceOrderInfo>();
		try {
			// A missing "items" array throws before the loop, giving an empty list.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = itemsArr.getJSONObject(i);
				ServiceOrderInfo s = new ServiceOrderInfo();
				s.orderId = item.getString("orderId");
				s.licenseNumber = item.getString("licenseNumber");
				s.serviceTime = item.getString("serviceTime");
				s.model = item.getString("model");
				s.series = item.getString("series");
				s.styleYear = item.getString("styleYear");
				s.brand = item.getString("brand");
				s.salesName = item.getString("salesName");
				s.orderStatus = item.getString("orderStatus");
				s.payType = item.getString("payType");
				s.orderPrice = item.getString("orderPrice");
				s.payPrice = item.getString("payPrice");
				// Each order gets a fresh item list, so orders never share item lists.
				s.orderItem = new ArrayList<ServiceOrderItemInfo>();
				// A missing "orderItem" array throws like any missing field, so that order and all
				// after it are skipped.
				JSONArray orderItemArr = item.getJSONArray("orderItem");
				for (int j = 0; j < orderItemArr.length(); j++) {
					// Only "itemCategory" is kept from each item. Any other keys in the item are
					// ignored.
					s.orderItem.add(new ServiceOrderItemInfo(orderItemArr
							.getJSONObject(j).getString("itemCategory")));
				}
				// The order is added only after all its fields and items parsed, so the list never
				// holds a half-filled order.
				lst.add(s);
			}
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return lst;
	}
}
