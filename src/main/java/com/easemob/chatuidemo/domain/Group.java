/*
 * Holds a group id and the member usernames joined by commas, which are set and read as one
 * string.
 */
package com.easemob.chatuidemo.domain;

/**
 * A chat group: its id and its members as a comma-separated list of usernames.
 */
public class Group {
	private String groupId;
	private String allusers;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAllusers() {
		return allusers;
	}

	public void setAllusers(String allusers) {
		this.allusers = allusers;
	}
}
