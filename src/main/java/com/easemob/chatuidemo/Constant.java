/*
 * Names shared by the chat screens: the broadcast actions they send and listen for, and the base
 * address that the chat cloud's REST calls are built on.
 */
package com.easemob.chatuidemo;

public class Constant {
	/** Broadcast action sent when the chat account was logged in elsewhere. */
	public static final String CHAT_CONFLICT = "com.easemob.chatuidemo.CHAT_CONFLICT";
	/** Broadcast action asking the chat list to reload (extra "isSystem"). */
	public static final String UPDATE_CHATLIST = "com.easemob.chatuidemo.UPADDA_CHATLIST";
	/** Base of the chat cloud's REST API (org/app path); the token endpoint is EASEMOB_URL + "token". */
	public static final String EASEMOB_URL = "https://chat-cloud.example/YOUR_ORG/YOUR_APP/";
}
