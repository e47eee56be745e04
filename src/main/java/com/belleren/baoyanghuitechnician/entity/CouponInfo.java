/*
 * Coupon record used both as an xUtils DbUtils table row and as a list item parsed from the
 * server. Fields marked @Transient hold screen and request state and are left out of the table
 * mapping. couponId is the primary key and, with @NoAutoIncrement, is not generated by the table.
 * getApiParamsOfCoupon builds a signed paged request for coupons filtered by status.
 * getCouponListByJosn turns the reply's "items" into instances with the selection reset.
 */
package com.belleren.baoyanghuitechnician.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券实体类
 * 
 */
@Table(name = "couponinfo")
public class CouponInfo implements Serializable {

	/**
	 * Not stored in the table, so a coupon read back from the database starts unselected.
	 */
	@Transient
	private boolean isSelected; // 是否已被选中

	/**
	 * Defaults to 0 and is overwritten by getCouponListByJosn from the required "couponStatus"
	 * key.
	 */
	@Transient
	private int couponStatus = 0; // 申请状态

	@Transient
	private int isExpiration = 0;// 是否是过期的
	@Transient
	private String favoriteId; // 收藏Id
	/**
	 * The key is not generated by the table, so it has to be set before a row is saved.
	 */
	@Id
	@NoAutoIncrement
	@Column(column = "coupon_id")
	private String couponId;// 优惠券ID
	@Column(column = "coupon_name")
	private String couponName;// 优惠券名称
	@Column(column = "sub_title")
	private String subTitle;// 副标题
	@Column(column = "original_price")
	private double originalPrice;// 原价
	@Column(column = "discount_price")
	private double discountPrice;// 抵用价格
	/**
	 * Column names are used exactly as written here; changing one maps the field to a different
	 * column than existing databases hold.
	 */
	@Column(column = "expiration_tme")
	private String expirationTime;// 过期时间
	@Column(column = "partcipant_count")
	private int participantCount;// 参与人数
	@Column(column = "image_name")
	private String imageName;
	/**
	 * Not stored and never filled by getCouponListByJosn, so it stays null unless a caller sets
	 * it.
	 */
	@Transient
	private ArrayList<MerchantInfo2> merchantInfoSet;
	/**
	 * Defaults to 0 and is kept out of the table like the other transient state.
	 */
	@Transient
	private int buyCount = 0;
	private String thirdFlg;
	private String thirdUrl;
	String couponTypeName;
	String publicTime;
	String closeTime;
	int couponNum;

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(int couponStatus) {
		this.couponStatus = couponStatus;
	}

	public int getIsExpiration() {
		return isExpiration;
	}

	public void setIsExpiration(int isExpiration) {
		this.isExpiration = isExpiration;
	}

	public String getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}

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

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public int getParticipantCount() {
		return participantCount;
	}

	public void setParticipantCount(int participantCount) {
		this.participantCount = participantCount;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public ArrayList<MerchantInfo2> getMerchantInfoSet() {
		return merchantInfoSet;
	}

	public void setMerchantInfoSet(ArrayList<MerchantInfo2> merchantInfoSet) {
		this.merchantInfoSet = merchantInfoSet;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public String getThirdFlg() {
		return thirdFlg;
	}

	public void setThirdFlg(String thirdFlg) {
		this.thirdFlg = thirdFlg;
	}

	public String getThirdUrl() {
		return thirdUrl;
	}

	public void setThirdUrl(String thirdUrl) {
		this.thirdUrl = thirdUrl;
	}
	

	public String getCouponTypeName() {
		return couponTypeName;
	}

	public void setCouponTypeName(String couponTypeName) {
		this.couponTypeName = couponTypeName;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}
	
	/**
	 * Requests one page of coupons filtered by coupon_status, with all numbers sent as decimal
	 * strings. For example, status 1, page 3 and size 10 become "1", "3" and "10". The sign covers
	 * every pair added before it and uses an empty second argument.
	 */
	public static RequestParams getApiParamsOfCoupon(int currentPage,
			int pageSize,int coupon_status) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content",
				"get_coupons_for_edit"));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("merchant_id", MApplication.getInstance().getTechnicianId()));
		params.add(new BasicNameValuePair("coupon_status", ""
				+ coupon_status));
		params.add(new BasicNameValuePair("current_page_num", ""
				+ currentPage));
		params.add(new BasicNameValuePair("page_size", ""
				+ pageSize));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		requestParams.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));
		return requestParams;
	}
	
	/**
	 * Parses "items" into coupons. couponId, couponName, couponStatus, originalPrice and
	 * discountPrice are required. If one is missing, that entry alone is left out; the entries
	 * after it are still read, and the list is never null.
	 */
	public static List<CouponInfo> getCouponListByJosn(JSONObject resultData) {
		List<CouponInfo> lst = new ArrayList<CouponInfo>();
		// A missing "items" array lands in the empty outer catch, which silently returns whatever
		// was collected, here nothing.
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				try {
					JSONObject items = (JSONObject) itemsArr.get(i);
					CouponInfo couponInfo = new CouponInfo();
					couponInfo.setCouponId(items.getString("couponId"));// 优惠券ID
					couponInfo.setCouponName(items.getString("couponName"));// 优惠券名称
					couponInfo.setCouponStatus(items.getInt("couponStatus"));//优惠券状态
					couponInfo.setOriginalPrice(items.getDouble("originalPrice"));
					couponInfo.setDiscountPrice(items.getDouble("discountPrice"));// 抵用价格
					// Parsed coupons always start unselected, whatever flag a previously loaded
					// copy carried.
					couponInfo.setIsSelected(false);
					// Each optional key has its own try. A missing key leaves only its own field
					// at null or 0, and the later optional keys are still read.
					try {
						couponInfo.setCloseTime(items.getString("closeTime"));
					} catch (Exception e) {
					}
					try {
						couponInfo.setImageName(items.getString("imageName"));
					} catch (Exception e) {
					}
					try {
						couponInfo.setPublicTime(items.getString("publicTime"));
					} catch (Exception e) {
					}
					try {
						couponInfo.setCouponNum(items.getInt("couponNum"));
					} catch (Exception e) {
					}
					try {
						couponInfo.setCouponTypeName(items.getString("couponTypeName"));
					} catch (Exception e) {
					}
					try {
						couponInfo.setSubTitle(items.getString("subTitle"));
					} catch (Exception e) {
					}
					// expirationTime, participantCount, buyCount, merchantInfoSet and the
					// third-party fields are not read here and keep their defaults.
					lst.add(couponInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

		}
		return lst;
	}

	

}
