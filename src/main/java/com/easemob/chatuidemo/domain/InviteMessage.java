/*
 * Holds who sent an invitation and its reason text; InviteMessgeDao fills it and
 * NewFriendsMsgAdapter shows it.
 */
package com.easemob.chatuidemo.domain;

/**
 * A contact invitation received from another chat user.
 */
public class InviteMessage {
	private String from;
	private String reason;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
