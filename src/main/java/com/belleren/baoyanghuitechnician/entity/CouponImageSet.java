/*
 * Holds one image of a coupon: its file name and display order. Only the file name has a getter.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

/**
 * 优惠券图片
 */
public class CouponImageSet implements Serializable {
	private String couponId;
	private String couponImageId;
	private String createdAt;
	private String imageName;// 图片文件名
	/**
	 * Stored as given and never used to sort anything in this class.
	 */
	private int order;// 显示顺序
	private String updatedAt;

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setCouponImageId(String couponImageId) {
		this.couponImageId = couponImageId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
