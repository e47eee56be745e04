/*
 * One service offered by a store, held as text. StoreDetailInfo.toStoreServiceInfo fills it from
 * each "serviceList" entry and either sets all three fields or drops the entry.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

public class StoreServiceInfo implements Serializable {

	public String getMyServicePriceId() {
		return myServicePriceId;
	}
	public void setMyServicePriceId(String myServicePriceId) {
		this.myServicePriceId = myServicePriceId;
	}
	public String getServiceTypeId() {
		return serviceTypeId;
	}
	public void setServiceTypeId(String serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	private String serviceTypeId;
	private String myServicePriceId;
	private String categoryName;
}
