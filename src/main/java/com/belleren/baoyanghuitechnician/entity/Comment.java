/*
 * Holds one customer review of the technician and parses a page of reviews from a server reply's
 * "items" array. Parsing is lenient per field, so a review with missing keys still appears.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 技师评价
 */
public class Comment implements Serializable {
	private String customerName;// 评价人
	private String content;// 评价内容
	private String createdAt;// 评价时间
	private String orderInfo;// 订单信息
	/**
	 * The score is read with optDouble, so a missing or non-numeric score becomes 0.
	 */
	private double score;// 评分

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	// json串转评价列表
	public static List<Comment> JsonToComment(JSONObject resultData) {
		List<Comment> cs = new ArrayList<Comment>();
		try {
			// A missing "items" array throws and is caught, giving an empty list.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = itemsArr.getJSONObject(i);
				Comment c = new Comment();
				// optString returns an empty string for a missing key, so text fields are never
				// null after parsing and no single field can end the loop.
				c.setCustomerName(item.optString("customerName"));
				c.setContent(item.optString("content"));
				c.setCreatedAt(item.optString("createdAt"));
				c.setOrderInfo(item.optString("orderInfo"));
				c.setScore(item.optDouble("score", 0));
				cs.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
}
