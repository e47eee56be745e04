/*
 * Holds the server's version-check reply: whether a newer version exists, whether updating is
 * forced, and the new version's name and download address.
 */
package com.belleren.baoyanghuitechnician.entity;

import org.json.JSONObject;

/**
 * 版本检测结果：isNew为1时有新版本，forceFlg为1时须强制更新
 */
public class VisionInfo {
	private int isNew;
	private int forceFlg;
	private String versionName;
	private String downUrl;

	public static VisionInfo getVisionInfo(JSONObject resultData) {
		VisionInfo info = new VisionInfo();
		try {
			// Fields are read in order inside one try. If "isNew" is missing, everything stays at
			// its default, and isNew 0 reads as no new version.
			info.isNew = resultData.getInt("isNew");
			info.forceFlg = resultData.getInt("forceFlg");
			info.versionName = resultData.getString("versionName");
			info.downUrl = resultData.getString("downUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public int getIsNew() {
		return isNew;
	}

	public int getForceFlg() {
		return forceFlg;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownUrl() {
		return downUrl;
	}
}
