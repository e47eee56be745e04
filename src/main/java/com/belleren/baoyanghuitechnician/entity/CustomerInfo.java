/*
 * Holds one car owner with their vehicle details, builds the signed customer search request, and
 * parses the server's JSON into instances. Every string field starts as "", and each JSON key is
 * read in its own try block. A missing key therefore leaves only that field empty rather than null
 * and never stops the rest of the parse. jsonToObjs walks "items" and delegates each element to
 * jsonToObject.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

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

public class CustomerInfo implements Serializable {
	/**
	 * These "" defaults mean getters return an empty string for any value the server omitted,
	 * unless a setter was later called with null.
	 */
	private String customerId = "";// 车主用户id
	private String name = "";// 车主用户名
	private String mobile = "";// 车主电话
	private String licenseNumber = "";
	private String model = "";// 车型
	private String buyDate = "";// 购买时间
	private String modelId = "";
	private String styleYear = "";// 年款
	private String displacement = "";// 排量
	private String carId = "";// 车辆id
	private String series = "";// 车系
	private String salesName = "";// 销售商
	private String brand = "";// 品牌

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getStyleYear() {
		return styleYear;
	}

	public void setStyleYear(String styleYear) {
		this.styleYear = styleYear;
	}

	public String getDisplacement() {
		return displacement;
	}

	public void setDisplacement(String displacement) {
		this.displacement = displacement;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	/**
	 * search_type and the paging values are sent as decimal strings, so type 1, page 1 and size 20
	 * go out as "1", "1" and "20". search_content is passed as given. The sign is computed last,
	 * over all the pairs.
	 */
	public static RequestParams getApiParamsOfGetCustomer(int search_type,
			String search_content, int current_page_num, int page_size) {
		String merchantId = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("operate", "GET"));
		params.add(new BasicNameValuePair("request_content",
				"merchant_search_customer"));
		params.add(new BasicNameValuePair("usercode", MApplication
				.getInstance().getUserCode()));
		params.add(new BasicNameValuePair("merchant_id", merchantId));
		params.add(new BasicNameValuePair("search_type", ""
				+ search_type));
		params.add(new BasicNameValuePair("search_content", search_content));
		params.add(new BasicNameValuePair("current_page_num", ""
				+ current_page_num));
		params.add(new BasicNameValuePair("page_size", ""
				+ page_size));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(params);
		requestParams.addBodyParameter("sign",
				StringUtil.getSignString(params, ""));
		return requestParams;
	}

	

	/**
	 * The order of reads does not matter because every read is isolated. An item holding only
	 * "name" and "mobile" yields those two values and "" everywhere else. Only a carId failure is
	 * logged; the other keys fail silently.
	 */
	public static CustomerInfo jsonToObject(JSONObject item) {
		CustomerInfo c = new CustomerInfo();
		try {
			c.setCarId(item.getString("carId"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
		try {
			c.setName(item.getString("name"));
		} catch (Exception e) {
		}
		try {
			c.setModelId(item.getString("modelId"));
		} catch (Exception e) {
		}
		try {
			c.setBuyDate(item.getString("buyDate"));
		} catch (Exception e) {
		}
		try {
			c.setLicenseNumber(item.getString("licenseNumber"));
		} catch (Exception e) {
		}
		try {
			c.setMobile(item.getString("mobile"));
		} catch (Exception e) {
		}
		try {
			c.setModel(item.getString("model"));
		} catch (Exception e) {
		}
		try {
			c.setDisplacement(item.getString("displacement"));
		} catch (Exception e) {
		}
		try {
			c.setCustomerId(item.getString("customerId"));
		} catch (Exception e) {
		}
		try {
			c.setStyleYear(item.getString("styleYear"));
		} catch (Exception e) {
		}
		try {
			c.setSeries(item.getString("series"));
		} catch (Exception e) {
		}
		try {
			c.setBrand(item.getString("brand"));
		} catch (Exception e) {
		}
		try {
			c.setSalesName(item.getString("salesName"));
		} catch (Exception e) {
		}
		return c;
	}

	/**
	 * Parses in array order, and a missing "items" gives an empty list. If an element is not a
	 * JSON object, the cast fails and the loop stops there, returning only the customers before
	 * it.
	 */
	public static List<CustomerInfo> jsonToObjs(JSONObject resultData) {
		List<CustomerInfo> cs = new ArrayList<CustomerInfo>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				// 解析json数组
				JSONObject item = (JSONObject) itemsArr.get(i);
				cs.add(jsonToObject(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cs;
	}
}
