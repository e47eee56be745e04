/*
 * Builds the signed request for the car-brand list and turns its "items" reply into CarBrandInfo
 * objects. Call getApiParamsOfGetBrand to send the request, then pass the reply's result object to
 * jsonToObjects.
 */
package com.belleren.baoyanghuitechnician.entity;

import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 汽车品牌，select为列表中是否选中
 */
public class CarBrandInfo {
	private String id;
	private String brandName;
	private String letter;
	/**
	 * Starts false and is never set by jsonToObjects; only list code changes it through setSelect.
	 */
	private boolean select;

	/**
	 * 获取汽车品牌列表的参数（按首字母排序返回）
	 */
	public static RequestParams getApiParamsOfGetBrand() {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_car_brands"));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The signature covers exactly the pairs in valuePairs, so any new request parameter must
		// be added to valuePairs before this line or it is left out of the signature.
		params.addBodyParameter("sign", StringUtil.getSignString(valuePairs, ""));
		return params;
	}

	public static List<CarBrandInfo> jsonToObjects(JSONObject resultData) {
		List<CarBrandInfo> list = new ArrayList<CarBrandInfo>();
		try {
			// A missing "items" array throws at once, so the caught path returns an empty list.
			JSONArray items = resultData.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				CarBrandInfo info = new CarBrandInfo();
				info.id = item.getString("brandId");
				info.brandName = item.getString("brandName");
				// getString throws on a missing key. A bad entry therefore ends the loop, and the
				// brands read before it are still returned.
				info.letter = item.getString("letter");
				list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getLetter() {
		return letter;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
