/*
 * Builds the list of technician levels: one DegreeInfo per entry of the reply's items array,
 * holding the level name and its numeric id.
 */
package com.belleren.baoyanghuitechnician.service;

import com.belleren.baoyanghuitechnician.entity.DegreeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析技师等级信息的service
 * 
 *
 */
public class DegreeService {
	/**
	 * A missing key ends parsing and returns the levels read so far. The list is never null.
	 */
	public static List<DegreeInfo> JsonToDegreeInfo(JSONObject resultData) {
		List<DegreeInfo> lst = new ArrayList<DegreeInfo>();
		try {
			JSONArray itemsArr = resultData.getJSONArray("items");
			for (int i = 0; i < itemsArr.length(); i++) {
				JSONObject item = (JSONObject) itemsArr.get(i);
				DegreeInfo degreeInfo = new DegreeInfo();
				degreeInfo.setLevelName(item.getString("levelName"));
				degreeInfo.setTechLevelId(item.getInt("techLevelId"));
				lst.add(degreeInfo);
			}
			return lst;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;
	}
}
