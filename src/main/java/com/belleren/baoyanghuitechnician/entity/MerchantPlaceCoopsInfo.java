/*
 * Maps merchant-place records from JSON into plain objects: jsonToMerchantCoopInfo fills one
 * object from a JSONObject, and jsonToMerChantCoopInfos walks the "items" array of a result and
 * collects one object per readable element. Parsing failures are caught and reported rather than
 * thrown, so callers always get an object or a list back.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantPlaceCoopsInfo implements Serializable {
	private String id;
	private String placeName;
	private String address;
	private String placeId;
	private String status;
	private String merchantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Each key sits in its own try, so a missing key only leaves that field null and is logged at
	 * debug level; getString turns a non-string value such as 12 into "12" instead of failing.
	 */
	public static MerchantPlaceCoopsInfo jsonToMerchantCoopInfo(JSONObject item) {
		MerchantPlaceCoopsInfo m = new MerchantPlaceCoopsInfo();
		try {
			m.setId(item.getString("id"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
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
		try {
			m.setStatus(item.getString("status"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		return m;
	}
	public static List<MerchantPlaceCoopsInfo> jsonToMerChantCoopInfos(JSONObject resultData) {
		List<MerchantPlaceCoopsInfo> cs = new ArrayList<MerchantPlaceCoopsInfo>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			// If an item lacks placeName, status or merchantId, getString throws here and that item
			// is left out; the items after it are still read. A missing "items" array gives an empty
			// list.
			for(int i = 0;i<itemsArr.length();i++){
				try {
					// An element that is not a JSON object fails this cast and is dropped by the
					// inner catch, like an element with a missing key.
					JSONObject item = (JSONObject) itemsArr.get(i);
					MerchantPlaceCoopsInfo info = new MerchantPlaceCoopsInfo();
					info.setPlaceName(item.getString("placeName"));
					info.setStatus(item.getString("status"));
					info.setMerchantId(item.getString("merchantId"));


					// The stored object is a fresh parse of the same item, so every field it can
					// read is filled, not just the three checked above.
					cs.add(jsonToMerchantCoopInfo(item));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;

	}
}
