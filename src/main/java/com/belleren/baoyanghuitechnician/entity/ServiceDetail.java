/*
 * Holds one service a store offers: its price, service type name, content and numeric type id. It
 * has only setters.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

/** One service of a store (StoreDetailInfo.toServiceDetailSet): its type, content and price. */
public class ServiceDetail implements Serializable {
	private double price;
	private String serviceType;
	private String serviceContent;
	/**
	 * An int type id, while serviceType holds the type as text.
	 */
	private int typeId;

	public void setPrice(double price) {
		this.price = price;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
