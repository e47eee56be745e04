/*
 * Serializable pair of a level id and its name, with plain getters and setters and no other logic.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

public class DegreeInfo implements Serializable{
	private String levelName;
	private int techLevelId;
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getTechLevelId() {
		return techLevelId;
	}
	public void setTechLevelId(int techLevelId) {
		this.techLevelId = techLevelId;
	}
}
