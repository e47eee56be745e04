/*
 * A business type (id and name) plus a selection flag that a multi-select list toggles and
 * BussniseAdapter reads to choose each row's icon.
 */
package com.belleren.baoyanghuitechnician.entity;

/**
 * 经营项目（场所类型），select 为列表中的选中状态
 */
public class BussniseItemInfo {
	private String typeId;
	private String typeName;
	/**
	 * Starts false and changes only through setSelect.
	 */
	private boolean select;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
