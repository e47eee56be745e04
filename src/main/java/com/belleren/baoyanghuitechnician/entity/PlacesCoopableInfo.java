/*
 * Reads places from a JSON result into plain objects: JsonToCoopable walks the "items" array and
 * hands each element to jsonToCoopable, which fills one object key by key. Missing keys never stop
 * a single element from parsing, and the list call returns whatever was collected when it stops.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesCoopableInfo implements Serializable {
	private String placeName;
	private String merchantId;
	private String placeId;
	private String address;
	private String officePhone;
	private String placeType;
	private String areaNum;
	/**
	 * Unlike the double in MerchantInfo2, evaluation is a String here; getString turns a JSON
	 * number such as 4.5 into "4.5".
	 */
	private String evaluation;
	private String businessItem;
	private String linkman;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getAreaNum() {
		return areaNum;
	}

	public void setAreaNum(String areaNum) {
		this.areaNum = areaNum;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getPlaceType() {
		return placeType;
	}

	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getBusinessItem() {
		return businessItem;
	}

	public void setBusinessItem(String businessItem) {
		this.businessItem = businessItem;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public static List<PlacesCoopableInfo> JsonToCoopable(JSONObject resultData) {
		List<PlacesCoopableInfo> cs = new ArrayList<PlacesCoopableInfo>();
		try {
			// One try surrounds the whole loop, so an element that is not a JSON object ends the
			// loop: with items [a, "x", b] the list holds only a. A missing items array or a null
			// resultData gives an empty list.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for(int i = 0;i<itemsArr.length();i++){
				JSONObject item = (JSONObject) itemsArr.get(i);
				cs.add(jsonToCoopable(item));
			}
		}catch (Exception e){
			e.printStackTrace();
		}return cs;
	}


	/**
	 * Only the first four keys are logged when missing; every absent key leaves its field null,
	 * and the method itself never throws for a missing key.
	 */
	public static PlacesCoopableInfo jsonToCoopable(JSONObject item) {
		PlacesCoopableInfo m = new PlacesCoopableInfo();

		try {
			m.setPlaceName(item.getString("placeName"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setMerchantId(item.getString("merchantId"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setAddress(item.getString("address"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			m.setPlaceId(item.getString("placeId"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		// the remaining fields are optional; missing ones are skipped silently
		try {
			m.setBusinessItem(item.getString("businessItem"));
		} catch (Exception e) {
		}
		try {
			m.setEvaluation(item.getString("evaluation"));
		} catch (Exception e) {
		}
		try {
			m.setLinkman(item.getString("linkman"));
		} catch (Exception e) {
		}
		try {
			m.setOfficePhone(item.getString("officePhone"));
		} catch (Exception e) {
		}
		try {
			m.setPlaceType(item.getString("placeType"));
		} catch (Exception e) {
		}
		try {
			m.setAreaNum(item.getString("areaNum"));
		} catch (Exception e) {
		}
		// The object is returned even if no key was found, so callers can tell an empty element
		// from a filled one only by checking its fields.
		return m;
	}

}
