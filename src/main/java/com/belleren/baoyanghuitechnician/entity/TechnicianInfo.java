/*
 * Holds one technician's profile as read from a server JSON reply, and builds the signed request
 * that asks the server for it. getTechnicianInfoParams takes the logged-in technician id from
 * MApplication and produces form parameters that carry a sign value. The reply object is then
 * passed to jsonToTechnicianInfo, which copies each key into the field of the same name. The
 * accessors are plain get/set pairs with no checks, so a caller may overwrite any field after
 * parsing.
 */
package com.belleren.baoyanghuitechnician.entity;

import com.lidroid.xutils.http.RequestParams;
import com.belleren.baoyanghuitechnician.MApplication;
import com.belleren.baoyanghuitechnician.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 技师数据类
 */
public class TechnicianInfo {

	/**
	 * Filled from JSON by jsonToTechnicianInfo. A key missing from the response leaves its field at
	 * null, 0 or 0.0.
	 */
	private String technicianId;
	private String merchantId;
	private String userId;
	private String mobile;
	private String email;
	private String workPlace;
	private String realname;
	private String note;
	private String sex;
	private String nickname;
	private String iconName;
	private String carBrands;
	private String cityId;
	private String techLevelId;
	private String startWorkAt;
	private String levelName;
	private String technicianPhotoNum;
	/**
	 * Read with getDouble, so a reply value of 12 ends up as 12.0. Code that shows it as a count
	 * has to drop the fraction itself.
	 */
	private double commentCount;
	private double evaluation;
	/**
	 * Read with getInt. It stays 0 when the key is absent or cannot be read as an int, so a 0 here
	 * cannot be told apart from a missing status.
	 */
	private int status;

	public String getTechnicianId() {
		return technicianId;
	}

	public void setTechnicianId(String technicianId) {
		this.technicianId = technicianId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLevelName() {return levelName;}

	public double getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(double evaluation) {
		this.evaluation = evaluation;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getTechLevelId() {
		return techLevelId;
	}

	public void setTechLevelId(String techLevelId) {
		this.techLevelId = techLevelId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCarBrands() {
		return carBrands;
	}

	public void setCarBrands(String carBrands) {
		this.carBrands = carBrands;
	}

	public String getStartWorkAt() {
		return startWorkAt;
	}

	public void setStartWorkAt(String startWorkAt) {
		this.startWorkAt = startWorkAt;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getTechnicianPhotoNum() {
		return technicianPhotoNum;
	}

	public void setTechnicianPhotoNum(String technicianPhotoNum) {
		this.technicianPhotoNum = technicianPhotoNum;
	}

	public double getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(double commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * 将json信息转换为技师信息类
	 * 
	 * @param item
	 * @return
	 */
	public static TechnicianInfo jsonToTechnicianInfo(JSONObject item) {
		// Each key is read in its own try block, so a missing or mistyped key skips only that
		// field and parsing goes on with the next one. A non-null item therefore always yields a
		// new object, even one with every field at its default. The item must not be null: the
		// cityId read catches only JSONException, so the NullPointerException from a null item
		// leaves the method.
		TechnicianInfo m = new TechnicianInfo();
		// Unlike the reads below, this one prints a stack trace when cityId is missing. The other
		// reads fail silently.
		try {
			m.setCityId(item.getString("cityId"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// ////////////技师信息
		try {
			m.setEmail(item.getString("email"));
		} catch (Exception e) {

		}
		try {
			m.setMobile(item.getString("mobile"));
		} catch (Exception e) {
		}
		try {
			m.setStatus(item.getInt("status"));
		} catch (Exception e) {
		}
		try {
			m.setTechnicianId(item.getString("technicianId"));
		} catch (Exception e) {
		}
		try {
			m.setTechnicianPhotoNum(item.getString("technicianPhotoNum"));
		} catch (Exception e) {
		}
		try {
			m.setUserId(item.getString("userId"));
		} catch (Exception e) {
		}
		try {
			m.setWorkPlace(item.getString("workPlace"));
		} catch (Exception e) {
		}
		try {
			m.setCommentCount(item.getDouble("commentCount"));
		} catch (Exception e) {
		}
		try {
			m.setCarBrands(item.getString("carBrands"));
		} catch (Exception e) {
		}
		try {
			m.setTechLevelId(item.getString("techLevelId"));
		} catch (Exception e) {
		}
		try {
			m.setStartWorkAt(item.getString("startWorkAt"));
		} catch (Exception e) {
		}
		try {
			m.setSex(item.getString("sex"));
		} catch (Exception e) {
		}
		try {
			m.setRealname(item.getString("realname"));
		} catch (Exception e) {
		}
		try {
			m.setNote(item.getString("note"));
		} catch (Exception e) {
		}
		try {
			m.setNickname(item.getString("nickname"));
		} catch (Exception e) {
		}
		try {
			m.setMerchantId(item.getString("merchantId"));
		} catch (Exception e) {
		}
		try {
			m.setIconName(item.getString("iconName"));
		} catch (Exception e) {
		}
		try {
			m.setLevelName(item.getString("levelName"));
		} catch (Exception e) {
		}
		try {
			m.setEvaluation(item.getDouble("evaluation"));
		} catch (Exception e) {
		}


		return m;
	}

	/**
	 * 获得技师信息RequestParams
	 * @return
	 */
	public static RequestParams getTechnicianInfoParams() {
		// The same id is sent as technician_id and is also passed to the signing helper, so both
		// must come from this one read.
		String technician_id = MApplication.getInstance().getTechnicianId();
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("operate", "GET"));
		valuePairs.add(new BasicNameValuePair("request_content", "get_technician_info"));
		valuePairs.add(new BasicNameValuePair("technician_id", technician_id));
		RequestParams params = new RequestParams();
		params.addBodyParameter(valuePairs);
		// The sign is computed over exactly the three pairs above, not over itself, together with
		// the technician id. Any parameter added to the body must go into valuePairs before this
		// call, or the signature will not cover it.
		params.addBodyParameter("sign",
				StringUtil.getSignString(valuePairs, technician_id));
		return params;
	}
	
}
