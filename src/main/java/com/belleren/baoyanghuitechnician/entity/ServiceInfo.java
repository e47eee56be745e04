/*
 * Extends StoreInfo with contact numbers, opening hours, merchant id, authentication flag, a total
 * price and the list of ServiceDetail entries for that store. All values are set from outside
 * through setters.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.util.ArrayList;

/**
 * A store with its services, as StoreDetailInfo.JsonToStoreService parses it: the store's fields plus
 * contact, hours, authentication and the service details with their total price.
 */
public class ServiceInfo extends StoreInfo {
	private String businessHours;
	private String phone;
	private String mobile;
	private String merchantId;
	private int authenticationFlg;
	/**
	 * Set directly and not derived from detailSet here, so the two can disagree if only one is
	 * updated.
	 */
	private double totalPrice;
	/**
	 * Stays null until setDetailSet is called.
	 */
	private ArrayList<ServiceDetail> detailSet;

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setAuthenticationFlg(int authenticationFlg) {
		this.authenticationFlg = authenticationFlg;
	}
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setDetailSet(ArrayList<ServiceDetail> detailSet) {
		this.detailSet = detailSet;
	}
}
