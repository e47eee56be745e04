/*
 * Holds the category of one order item as shown in the order lists; the category is fixed at
 * construction.
 */
package com.belleren.baoyanghuitechnician.entity;

/**
 * One item of a service order in the order lists; only its category is shown.
 */
public class ServiceOrderItemInfo {
	private String itemCategory;

	public ServiceOrderItemInfo(String itemCategory) {
		this.itemCategory = itemCategory;
	}

	public String getItemCategory() {
		return itemCategory;
	}
}
