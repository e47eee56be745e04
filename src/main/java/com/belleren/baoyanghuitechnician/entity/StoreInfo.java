/*
 * Summary row for one store in a list, with every attribute kept as a String.
 * StoreDetailInfo.JsonToStore fills these rows from a result's "items" array. It leaves
 * gpsLocation, authLevel, favoriteId, onlineServiceFlg and the two discount flags null when the
 * JSON lacks them. The class is Serializable and carries an xUtils table annotation for local
 * storage.
 */
package com.belleren.baoyanghuitechnician.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * xUtils maps this class to the table named here. Changing the name points the database layer at a
 * different table, so rows saved under the old name would no longer be found through this class.
 */
@Table(name="stroeInfo")
public class StoreInfo implements Serializable {
	
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
	public String getMerchantPlaceId() {
		return merchantPlaceId;
	}
	public void setMerchantPlaceId(String merchantPlaceId) {
		this.merchantPlaceId = merchantPlaceId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getRoadNearby() {
		return roadNearby;
	}
	public void setRoadNearby(String roadNearby) {
		this.roadNearby = roadNearby;
	}
	public String getGpsLocation() {
		return gpsLocation;
	}
	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public String getBusinessItem() {
		return businessItem;
	}
	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}
	public String getHasCoupon() {
		return hasCoupon;
	}
	public void setHasCoupon(String hasCoupon) {
		this.hasCoupon = hasCoupon;
	}
	public String getAuthLevel() {
		return authLevel;
	}
	public void setAuthLevel(String authLevel) {
		this.authLevel = authLevel;
	}
	public String getHasDiscountTime() {
		return hasDiscountTime;
	}
	public void setHasDiscountTime(String hasDiscountTime) {
		this.hasDiscountTime = hasDiscountTime;
	}
	public String getHasDiscountCode() {
		return hasDiscountCode;
	}
	public void setHasDiscountCode(String hasDiscountCode) {
		this.hasDiscountCode = hasDiscountCode;
	}
	public String getOnlineServiceFlg() {
		return onlineServiceFlg;
	}
	public void setOnlineServiceFlg(String onlineServiceFlg) {
		this.onlineServiceFlg = onlineServiceFlg;
	}
	
	/**
	 * Every row that JsonToStore returns has merchantPlaceId, address, roadNearby, placeName, the
	 * counts, evaluation, status, imageName, isPraise, businessItem and hasCoupon set, because a
	 * row missing any of them is dropped.
	 */
	private String address;
	private String roadNearby ;
	private String gpsLocation;
	private String placeName;
	private String commentCount;
	private String praiseCount;
	private String evaluation;
	private String status;
	private String imageName;
	private String isPraise;
	private String businessItem;
	private String hasCoupon;
	private String authLevel;
	private String merchantPlaceId;
	private String hasDiscountTime;
	private String hasDiscountCode;
	private String favoriteId;
	private String onlineServiceFlg;
	
}
