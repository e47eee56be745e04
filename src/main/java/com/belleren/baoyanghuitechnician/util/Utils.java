/*
 * Helpers for values from the server and for the push service: parsing a number without throwing,
 * and tagging the device with its non-empty region ids.
 */
package com.belleren.baoyanghuitechnician.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class Utils {

	/**
	 * A number from the server's text; 0 when the text is empty or not a number.
	 */
	public static double parseDouble(String str) {
		// Null text as well as text such as "abc" ends in the catch (NullPointerException,
		// NumberFormatException), so callers never see an exception.
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 绑定推送: the region ids (province, city, district) that are not empty become the push tags,
	 * so pushes can be sent by region.
	 */
	public static void bindBaiduPush(Context context, String proRegionId, String cityRegionId,
			String districtId) {
		// The order is province, city, district, e.g. ("11", "", null) gives tags ["11"]. With all
		// three empty, an empty list is still passed to setTags.
		List<String> tags = new ArrayList<String>();
		for (String id : new String[] { proRegionId, cityRegionId, districtId }) {
			if (!TextUtils.isEmpty(id)) {
				tags.add(id);
			}
		}
		PushManager.setTags(context, tags);
	}
}
