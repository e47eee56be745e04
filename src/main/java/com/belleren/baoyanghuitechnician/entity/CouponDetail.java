/*
 * Serializable holder for a coupon's detail values, with one getter and setter per field and no
 * parsing or validation of its own. Prices are doubles, the holiday flag and comment state are
 * ints, and remainCount is a string. Both list fields start null and stay null until a setter
 * supplies them, so callers must check before iterating.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponDetail  implements Serializable{

	private String couponId;// 优惠券ID
	private String couponName;// 优惠券名称
	private String subTitle;// 副标题
	private double discountPrice;// 抵用价格
	private String introduction;//介绍
	private double originalPrice;// 原价
	private String corporationName;//商家名称
	private String usablePeriod;//可用时间
	private String serviceRegulations;//服务细则
	private String orderNote;//预约说明
	/**
	 * Kept as an int rather than a boolean, and the class gives no meaning to any particular
	 * value; it starts at 0 until set.
	 */
	private int isHolidayUsable;//节假日是否可用
	private String expirationTime;// 过期时间
	private int commetState;// 评论状态
	private String publicTime;// 发布时间
	/**
	 * Stored as text, so any arithmetic or comparison on the remaining count needs parsing by the
	 * caller.
	 */
	private String remainCount;//剩余数量
	private String shareUrl;//分享URL
	
	/**
	 * Null until setCouponImageSet is called. The setter stores the given list reference itself,
	 * so later changes to that list show through this object.
	 */
	private ArrayList<CouponImageSet> couponImageSet;//图片路径
	/**
	 * Same rule as the image list: null by default and shared by reference with whoever passed it
	 * in.
	 */
	private ArrayList<CouponDetailSet> couponDetailSet;//图文添加
	
	
	private String favoriteId;// 收藏id

	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public double getDiscountPrice() {
		return discountPrice;
	}
	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public double getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getCorporationName() {
		return corporationName;
	}
	public void setCorporationName(String corporationName) {
		this.corporationName = corporationName;
	}
	public String getUsablePeriod() {
		return usablePeriod;
	}
	public void setUsablePeriod(String usablePeriod) {
		this.usablePeriod = usablePeriod;
	}
	public String getServiceRegulations() {
		return serviceRegulations;
	}
	public void setServiceRegulations(String serviceRegulations) {
		this.serviceRegulations = serviceRegulations;
	}
	public String getOrderNote() {
		return orderNote;
	}
	public void setOrderNote(String orderNote) {
		this.orderNote = orderNote;
	}
	public int getIsHolidayUsable() {
		return isHolidayUsable;
	}
	public void setIsHolidayUsable(int isHolidayUsable) {
		this.isHolidayUsable = isHolidayUsable;
	}
	public String getExpirationTime() {
		return expirationTime;
	}
	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}
	public int getCommetState() {
		return commetState;
	}
	public void setCommetState(int commetState) {
		this.commetState = commetState;
	}
	public String getPublicTime() {
		return publicTime;
	}
	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits made by the caller change this detail
	 * object too.
	 */
	public ArrayList<CouponImageSet> getCouponImageSet() {
		return couponImageSet;
	}
	public void setCouponImageSet(ArrayList<CouponImageSet> couponImageSet) {
		this.couponImageSet = couponImageSet;
	}
	
	/**
	 * May return null when no detail set was ever assigned.
	 */
	public ArrayList<CouponDetailSet> getCouponDetailSet() {
		return couponDetailSet;
	}
	public void setCouponDetailSet(ArrayList<CouponDetailSet> couponDetailSet) {
		this.couponDetailSet = couponDetailSet;
	}
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
	public String getRemainCount() {
		return remainCount;
	}
	public void setRemainCount(String remainCount) {
		this.remainCount = remainCount;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
}
