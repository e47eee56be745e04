/*
 * Turns a nested discount schedule from a server response into a flat list of DiscountTimeInfo
 * entries, one for each day-and-slot pair that parses. JsonToObjects reads the schedule text under
 * discountData, walks day keys "1" to "7" and inside each slot keys "0" to "47", and reads each
 * slot's colour and discount. StringHex2Int turns the colour text into an Android colour int.
 */
package com.belleren.baoyanghuitechnician.entity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscountTimeInfo {
	private int week; // 1~7;
	private int time; // 0~47;
	private int discount;
	private int color;

	public int getWeek() {
		return week;
	}

	public int getTime() {
		return time;
	}

	public double getDiscount() {
		return discount;
	}

	public int getColor() {
		return color;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public static List<DiscountTimeInfo> JsonToObjects(JSONObject resultData) {
		List<DiscountTimeInfo> ds = new ArrayList<DiscountTimeInfo>();
		try {
			String discountData = resultData.getString("discountData");
			JSONObject days = new JSONObject(discountData);
			// Each level has its own catch, so a missing or malformed day skips only that day and
			// a bad slot skips only that slot. For example, if day "3" lacks slot "10", its other
			// slots are still added.
			for (int i = 1; i <= 7; i++) {
				try {
					JSONObject day = days.getJSONObject(i + "");
					if (day == null)
						continue;
						for (int j = 0; j < 48; j++) {
							try {
								JSONObject slot = day.getJSONObject(j + "");
								if (slot == null)
									continue;
									DiscountTimeInfo d = new DiscountTimeInfo();
									d.setWeek(i);
									d.setTime(j);
									// A slot with no "color" key keeps white. A colour text that
									// parseColor cannot read throws, and the slot catch below then
									// drops the whole slot.
									String color = "#ffffff";
									try{
										color = slot.getString("color");
									}catch(Exception e){
										
									}
									d.setColor(StringHex2Int(color));
									d.setDiscount(slot.getInt("discount"));
									ds.add(d);
							} catch (Exception e) {
								Log.d("------", e.toString());
							}
						}
				} catch (Exception e) {
					Log.d("------2", e.toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ds;
	}
    private static int StringHex2Int(String color){
    	if(!TextUtils.isEmpty(color)){
    		return Color.parseColor(color);
    	}
    	return Color.parseColor("#ffffff");
    }
}
