/*
 * A plain holder that UserDao fills from the users table, and that invitation rows match against
 * by username.
 */
package com.easemob.chatuidemo.domain;

/**
 * A chat contact. The username carries a type prefix ("c" customer, "m" merchant, "t" technician);
 * header is the letter the contact list is grouped under; headIcon is a file name on the file server.
 */
public class User {
	private String username;
	private String nick;
	private String header;
	private String headIcon;
	/**
	 * Not stored by UserDao: contacts read from the database keep the default 0.
	 */
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
