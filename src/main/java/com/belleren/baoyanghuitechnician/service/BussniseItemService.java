/*
 * Maps each entry of a reply's items array to a BussniseItemInfo that holds its type id and name.
 */
package com.belleren.baoyanghuitechnician.service;

import com.belleren.baoyanghuitechnician.entity.BussniseItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务项目的service
 * 
 *
 */
public class BussniseItemService {
	/**
	 * A missing key stops the loop, but the entries already parsed are still returned. An absent
	 * items array gives an empty list.
	 */
	public static List<BussniseItemInfo> JsonToBussniseItem(JSONObject result){
		List<BussniseItemInfo> list = new ArrayList<BussniseItemInfo>();
		try {
			JSONArray array = result.getJSONArray("items");
			for(int i=0;i<array.length();i++){
				JSONObject item=(JSONObject) array.get(i);
				BussniseItemInfo info = new BussniseItemInfo();
				info.setTypeId(item.getString("typeId"));
				info.setTypeName(item.getString("typeName"));
				list.add(info);
			}
			return list;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
