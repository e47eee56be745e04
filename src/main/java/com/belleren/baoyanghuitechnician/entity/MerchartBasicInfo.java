/*
 * Describes a merchant's basic profile as a serializable bean and builds the signed form
 * parameters for a merchant-modify request. MerchantChange takes the edited values and adds fixed
 * operation fields plus the current merchant id and user code read from MApplication. It signs the
 * whole list with StringUtil.getSignString and returns xUtils RequestParams; it sends nothing
 * itself. The bean fields are filled and read only through their setters and getters.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MerchartBasicInfo implements Serializable {

	private String userId;
	private String placeName;    // 用户名
	private String address;      // 地址
	private String linkman;      // 联系人
	private String cityRegionId; // 市级id
	private String regionId;     // 区级id
	private String businessItem; // 主营业务
	private String email;        // 邮箱
	private String businessHours;// 营业时间
	private String gpsLocation;  // gps定位
	private String roadNearby;   // 附近道路
	private String officePhone;  // 固定电话
	private String mobile;       // 移动电话
	private String introduction; // 简介
	private String corporationName; // 法人姓名
	private String city;         // 城市(湖南/岳阳)
	/**
	 * The region ids and names are separate fields, as are businessItem and businessItemName, and
	 * carBrands and carBrandNames; no setter here updates one of a pair from the other.
	 */
	private String proRegionId;
	private String areaNum;
	private String proRegionName;
	private String regionName;

	private String brandName; //品牌名称
	private String businessItemName;
	private String region;
	private String carBrandNames;

	private String cityRegionName;
	private String carBrands;
	/**
	 * Static, so it is shared by every instance and, unlike the instance fields, is not written
	 * when an object is serialized.
	 */
	static Context mContext;

	/**
	 * Every argument is sent unchanged under its snake_case key; fields such as cityRegionId,
	 * proRegionId or carBrands have no parameter here, so they cannot be changed through this
	 * request.
	 */
	public static RequestParams MerchantChange(String user_id,String place_name,
	                                           String office_phone,String mobile,String introduction,String area_num,String region_id,
	                                           String address,String email,String corporation_name, String gps_location,String linkman,String business_item,String business_hours
	) {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

		// operate and request_content travel as body fields; the HTTP method itself is chosen by
		// whatever sends these params.
		valuePairs.add(new BasicNameValuePair("operate", "PUT"));
		valuePairs.add(new BasicNameValuePair("request_content",
				"modify_merchant"));

		// merchant_id is taken from the technician id, not from user_id, and the same id is the
		// second argument to the signature below, so both change together.
		valuePairs.add(new BasicNameValuePair("merchant_id",
				MApplication.getInstance().getTechnicianId()));
		valuePairs.add(new BasicNameValuePair("usercode",
				MApplication.getInstance().getUserCode()));

		// The list is later handed whole to the signer, so any pair added, removed or reordered
		// here is seen by the signature as well.
		valuePairs.add(new BasicNameValuePair("user_id", user_id));
		valuePairs.add(new BasicNameValuePair("place_name", place_name));
		valuePairs.add(new BasicNameValuePair("office_phone", office_phone));
		valuePairs.add(new BasicNameValuePair("mobile", mobile));
		valuePairs.add(new BasicNameValuePair("introduction", introduction));
		valuePairs.add(new BasicNameValuePair("area_num", area_num));

		valuePairs.add(new BasicNameValuePair("region_id", region_id));
		valuePairs.add(new BasicNameValuePair("address", address));
		valuePairs.add(new BasicNameValuePair("email", email));
		valuePairs.add(new BasicNameValuePair("corporation_name", corporation_name));
		valuePairs.add(new BasicNameValuePair("gps_location", gps_location));
		valuePairs.add(new BasicNameValuePair("linkman", linkman));
		valuePairs.add(new BasicNameValuePair("business_item", business_item));
		valuePairs.add(new BasicNameValuePair("business_hours", business_hours));

		RequestParams params = new RequestParams();
		// The unsigned pairs go into the body first; sign is added separately so it is never part
		// of the list it signs.
		params.addBodyParameter(valuePairs);
		// The signature is computed over all 18 pairs built above: 4 fixed or app-derived ones and
		// the 14 caller arguments. Any pair added after this call would be sent but not signed.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs,
				MApplication.getInstance().getTechnicianId()));
		return params;
	}

	/**
	 * Shows msg as a short toast through the class-wide mContext, which must already hold a
	 * Context when this runs.
	 */
	private static void showMsg(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}


	public String getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCorporationName() {
		return corporationName;
	}

	public void setCorporationName(String corporationName) {
		this.corporationName = corporationName;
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

	public String getProRegionId() {
		return proRegionId;
	}

	public void setProRegionId(String proRegionId) {
		this.proRegionId = proRegionId;
	}

	public String getCityRegionId() {
		return cityRegionId;
	}

	public void setCityRegionId(String cityRegionId) {
		this.cityRegionId = cityRegionId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBusinessItem() {
		return businessItem;
	}

	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}

	public String getBusinessItemName() {
		return businessItemName;
	}

	public void setBusinessItemName(String businessItemName) {
		this.businessItemName = businessItemName;
	}

	public String getBusinessHours() {
		return businessHours;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(String gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRoadNearby() {
		return roadNearby;
	}

	public void setRoadNearby(String roadNearby) {
		this.roadNearby = roadNearby;
	}

	public String getCarBrands() {
		return carBrands;
	}

	public void setCarBrands(String carBrands) {
		this.carBrands = carBrands;
	}

	public String getProRegionName() {
		return proRegionName;


	}

	public void setProRegionName(String proRegionName) {
		this.proRegionName = proRegionName;
	}

	public String getCityRegionName() {
		return cityRegionName;
	}

	public void setCityRegionName(String cityRegionName) {
		this.cityRegionName = cityRegionName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCarBrandNames() {
		return carBrandNames;
	}

	public void setCarBrandNames(String carBrandNames) {
		this.carBrandNames = carBrandNames;
	}
}
