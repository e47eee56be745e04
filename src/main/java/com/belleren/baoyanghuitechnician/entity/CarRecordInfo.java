/*
 * Holds one maintenance record of a car (order id and type, maintenance time, mileage, customer
 * name and mobile, licence number and item type names) and converts server JSON into these
 * records. getApiParamsOfGetMaintainRecord builds the signed, paged request for the
 * get_car_maintain_record call. jsonToObjs turns a result object holding an "items" array into a
 * list, building each element through jsonToObject. Fields missing from the JSON keep their Java
 * defaults: null for strings and 0 for orderType.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarRecordInfo implements Serializable
{
    private String orderId;
    private int orderType;
    private String maintainTime;
    private String mileage;
    private String customerName;
    private String customerMobile;
    private String licenseNumber;
    private String itemTypeNameList;
	public String getOrderId(){
		return orderId;
	}
	public void setOrderId(String orderId){
		this.orderId = orderId;
	}
	public int getOrderType(){
		return orderType;
	}
	public void setOrderType(int orderType){
		this.orderType = orderType;
	}
	public String getMaintainTime(){
		return maintainTime;
	}
	public void setMaintainTime(String maintainTime){
		this.maintainTime = maintainTime;
	}
	public String getMileage(){
		return mileage;
	}
	public void setMileage(String mileage){
		this.mileage = mileage;
	}
	public String getCustomerName(){
		return customerName;
	}
	public void setCustomerName(String customerName){
		this.customerName = customerName;
	}
	public String getCustomerMobile(){
		return customerMobile;
	}
	public void setCustomerMobile(String customerMobile){
		this.customerMobile = customerMobile;
	}
	public String getLicenseNumber(){
		return licenseNumber;
	}
	public void setLicenseNumber(String licenseNumber){
		this.licenseNumber = licenseNumber;
	}
	public String getItemTypeNameList(){
		return itemTypeNameList;
	}
	public void setItemTypeNameList(String itemTypeNameList){
		this.itemTypeNameList = itemTypeNameList;
	}
    /**
     * Each field is read in its own try block so a missing key only leaves that field unset; the
     * order id and type are read together.
     */
    public static CarRecordInfo jsonToObject(JSONObject item){
    	CarRecordInfo c= new CarRecordInfo();
    	try {
    		c.setCustomerMobile(item.getString("customerMobile"));
		} catch (Exception e) {
		}
    	try {
    		c.setCustomerName(item.getString("customerName"));
		} catch (Exception e) {
		}
    	try {
    		c.setItemTypeNameList(item.getString("itemTypeNameList"));
		} catch (Exception e) {
		}
    	// Because orderType is read after orderId in the same block, a record with an orderId but
    	// a missing or non-integer orderType keeps its orderId, leaves orderType at 0 and logs the
    	// error. A missing orderId skips orderType even if orderType is present.
    	try {
    		c.setOrderId(item.getString("orderId"));
    		c.setOrderType(item.getInt("orderType"));
		} catch (Exception e) {
			Log.d("-------", e.toString());
		}
    	try {
    		c.setMaintainTime(item.getString("maintainTime"));
		} catch (Exception e) {
		}
    	try {
    		c.setLicenseNumber(item.getString("licenseNumber"));
		} catch (Exception e) {
		}
    	try {
    		c.setMileage(item.getString("mileage"));
		} catch (Exception e) {
		}
    	return c;
    }
    /**
     * Never returns null. If "items" is missing the list is empty. If an element is not a JSON
     * object, the cast fails and the loop stops, so the list keeps only the records before that
     * element.
     */
    public static List<CarRecordInfo> jsonToObjs(JSONObject resultData){
    	List<CarRecordInfo> cs=new ArrayList<CarRecordInfo>();
    	try {
			JSONArray itemsArr=resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item=(JSONObject) itemsArr.get(i);
				cs.add(jsonToObject(item));
			}
			return cs;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return cs;
    }
    /**
     * The page number and page size are sent as decimal strings, so page 2 with a size of 10 gives
     * "2" and "10".
     */
    public static RequestParams getApiParamsOfGetMaintainRecord(String car_id,int current_page_num, int page_size){
    	List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
   	 	valuePairs.add(new BasicNameValuePair("operate", "GET"));
   	 	valuePairs.add(new BasicNameValuePair("request_content", "get_car_maintain_record"));	
   	 	valuePairs.add(new BasicNameValuePair("car_id", car_id));
   	 	valuePairs.add(new BasicNameValuePair("current_page_num", current_page_num+""));
   	 	valuePairs.add(new BasicNameValuePair("page_size", page_size+""));
   	 RequestParams params = new RequestParams();
	// 当value为null时, httpUtils将忽略这个parame.
	 params.addBodyParameter(valuePairs);
	 /** 添加签名 */
	 String signString = StringUtil.getSignString(valuePairs,car_id);
	 // The sign is computed from the five pairs above plus car_id before it is added, so the sign
	 // is not part of its own input.
	 params.addBodyParameter("sign", signString);
	 return params; 
    }
}
