/*
 * Holds one merchant record as plain fields, with a getter and a setter for each, and does no
 * parsing, validation or network work, so whatever code fills it decides every value.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class structure;
 * adding, removing or retyping a field makes copies serialized before the change unreadable.
 */
public class MerchantInfo2 implements Serializable {

	/**
	 * Kept as a double, so an instance that was never given a value reports 0.0 rather than null.
	 */
	private double evaluation;
	private String businessItem;
	/**
	 * An int, so it reads 0 until set; authLevel below is a separate String and nothing here keeps
	 * the two consistent.
	 */
	private int authenticationFlg;
	/**
	 * Both has-discount fields are Strings, not booleans; the setters store any text, including
	 * null, without checking it.
	 */
	private String hasDiscountTime;
	private String mobile;
	private String merchantPlaceId;
	private String placeName;
	private String address;
	private String merchantId;
	/**
	 * The location is one opaque String; nothing here splits it into coordinates.
	 */
	private String gpsLocation;
	private String roadNearby;
	private String areaNum;
	private String officePhone;
	/**
	 * The three counts default to 0, so an unset count looks the same as a real zero.
	 */
	private int couponsNum;
	private String imageName;
	private String hasDiscountCode;
	private int commentCount;
	private int praiseCount;
	private String authLevel;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getHasDiscountCode() {
		return hasDiscountCode;
	}

	public void setHasDiscountCode(String hasDiscountCode) {
		this.hasDiscountCode = hasDiscountCode;
	}

	public double getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(double evaluation) {
		this.evaluation = evaluation;
	}

	public String getBusinessItem() {
		return businessItem;
	}

	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}

	public int getAuthenticationFlg() {
		return authenticationFlg;
	}

	public void setAuthenticationFlg(int authenticationFlg) {
		this.authenticationFlg = authenticationFlg;
	}

	public String getHasDiscountTime() {
		return hasDiscountTime;
	}

	public void setHasDiscountTime(String hasDiscountTime) {
		this.hasDiscountTime = hasDiscountTime;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMerchantPlaceId() {
		return merchantPlaceId;
	}

	public void setMerchantPlaceId(String merchantPlaceId) {
		this.merchantPlaceId = merchantPlaceId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public String getRoadNearby() {
		return roadNearby;
	}

	public void setRoadNearby(String roadNearby) {
		this.roadNearby = roadNearby;
	}

	public String getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public int getCouponsNum() {
		return couponsNum;
	}

	public void setCouponsNum(int couponsNum) {
		this.couponsNum = couponsNum;
	}

	public String getAuthLevel() {
		return authLevel;
	}

	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}
}
