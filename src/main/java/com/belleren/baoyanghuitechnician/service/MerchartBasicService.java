/*
 * Turns a merchant-details JSON object into a MerchartBasicInfo and registers it on the
 * application singleton. A new object is handed to MApplication first, then read back, and each
 * string field is copied onto the instance the application returns. Every field is read in its own
 * try block, so a missing key only skips that field and the rest are still copied.
 */
package com.belleren.baoyanghuitechnician.service;

import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.entity.MerchartBasicInfo;

import org.json.JSONObject;

public class MerchartBasicService {
	// 商家基本信息
	public static MerchartBasicInfo JsonToMerchart(JSONObject resultData) {
		MerchartBasicInfo merchartInfo = new MerchartBasicInfo();
		MApplication.getInstance().setMerchartInfo(merchartInfo);
		merchartInfo = MApplication.getInstance().getMerchartInfo();
		try {
			// getString throws when the key is absent. The empty catch leaves this field at its
			// default and moves on to the next key. Every block below follows the same pattern, so
			// a reply carrying only some keys still yields a partly filled object.
			merchartInfo.setAreaNum(resultData.getString("areaNum"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setUserId(resultData.getString("userId"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setOfficePhone(resultData.getString("officePhone"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setMobile(resultData.getString("mobile"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setIntroduction(resultData.getString("introduction"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setCorporationName(resultData
					.getString("corporationName"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setPlaceName(resultData.getString("placeName"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setAddress(resultData.getString("address"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setProRegionId(resultData.getString("proRegionId"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setCityRegionId(resultData.getString("cityRegionId"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setRegionId(resultData.getString("regionId"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setEmail(resultData.getString("email"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setBusinessItem(resultData
					.getString("businessItem"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setBusinessItemName(resultData
					.getString("businessItemName"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setCarBrands(resultData.getString("carBrands"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setBusinessHours(resultData
					.getString("businessHours"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setCity(resultData.getString("city"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setGpsLocation(resultData.getString("gpsLocation"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setLinkman(resultData.getString("linkman"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setRegion(resultData.getString("region"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setRoadNearby(resultData.getString("roadNearby"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setProRegionName(resultData
					.getString("proRegionName"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setCityRegionName(resultData
					.getString("cityRegionName"));
		} catch (Exception e) {
		}

		try {
			merchartInfo.setRegionName(resultData.getString("regionName"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setBrandName(resultData.getString("brandName"));
		} catch (Exception e) {
		}
		try {
			merchartInfo.setCarBrandNames(resultData.getString("carBrandNames"));
		} catch (Exception e) {
		}
		
		// The object is returned even when no key matched. In that case it holds only default
		// values and is still the one registered on MApplication.
		return merchartInfo;
	}
	
	

}
