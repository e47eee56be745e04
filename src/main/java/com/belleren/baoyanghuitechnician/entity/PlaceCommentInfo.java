/*
 * Carries one place comment and its reply message as plain String fields with a getter and setter
 * each; it performs no parsing or checks.
 */
package com.belleren.baoyanghuitechnician.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the field list changes the computed serialization
 * id.
 */
public class PlaceCommentInfo implements Serializable {
	/**
	 * Defaults to null until set; no constructor requires any field.
	 */
	private String placeCommentId;
	private String customerName;
	/**
	 * The rating fields, including the average, are stored as text; nothing here converts them to
	 * numbers or derives avgscore from the other three scores.
	 */
	private String manner;//态度
	private String response;//响应
	private String quality;//质量
	private String generalSatisfaction;//总体满意
	private String avgscore;//均分
	private String comment;//对服务方评价
	/**
	 * Both timestamps are kept as raw Strings, so their format is whatever the caller supplies.
	 */
	private String commentTime;//评价时间
	private String message;//留言
	private String releaseTime;//留言时间

	public String getPlaceCommentId() {
		return placeCommentId;
	}

	public void setPlaceCommentId(String placeCommentId) {
		this.placeCommentId = placeCommentId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getManner() {
		return manner;
	}

	public void setManner(String manner) {
		this.manner = manner;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getGeneralSatisfaction() {
		return generalSatisfaction;
	}

	public void setGeneralSatisfaction(String generalSatisfaction) {
		this.generalSatisfaction = generalSatisfaction;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getAvgscore() {
		return avgscore;
	}

	public void setAvgscore(String avgscore) {
		this.avgscore = avgscore;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
}
