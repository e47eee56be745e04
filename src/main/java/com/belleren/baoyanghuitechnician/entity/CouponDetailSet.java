/*
 * Holds one line of a coupon's itemised detail: content, count, unit, unit price and total price.
 * Only the content, count, total price and unit have getters.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

/**
 * 优惠券图文明细（一行：内容、数量、单位、价格）
 */
public class CouponDetailSet implements Serializable {
	private String content;// 内容
	private int count;// 数量
	private String couponDetailId;
	private String couponId;
	private String createdAt;
	private double price;// 单价
	/**
	 * Stored as given and not computed from price and count. For example, count 2 at price 30
	 * still keeps whatever total the setter received.
	 */
	private double totalPrice;// 总价
	private String unit;// 单位
	private String updatedAt;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCouponDetailId(String couponDetailId) {
		this.couponDetailId = couponDetailId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
