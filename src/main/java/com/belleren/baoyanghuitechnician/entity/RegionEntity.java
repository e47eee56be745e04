/*
 * Turns the "items" array of a JSON result into a list of region records, each with a parent id,
 * its own id, a name and an integer type.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionEntity implements Serializable {
	private String parentId;
	private String regionId;
	private String regionName;
	private int regionType;

	public String getRegionId() {
		return regionId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getRegionType() {
		return regionType;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}

	public static List<RegionEntity> JsonToRegionEntity(JSONObject resultData) {
		List<RegionEntity> rs = new ArrayList<RegionEntity>();
		try {
			// All four keys are required and one try covers the loop, so the first element that
			// lacks any of them, or has a regionType that cannot be read as an int, ends parsing.
			// For three items where the second lacks regionName, only the first is returned.
			JSONArray itemsArr = resultData.getJSONArray("items");
			for(int i = 0;i<itemsArr.length();i++){
				JSONObject item = (JSONObject) itemsArr.get(i);
				RegionEntity r = new RegionEntity();
				r.setParentId(item.getString("parentId"));
				r.setRegionId(item.getString("regionId"));
				r.setRegionName(item.getString("regionName"));
				r.setRegionType(item.getInt("regionType"));
				rs.add(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
}
