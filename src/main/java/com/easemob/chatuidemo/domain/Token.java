/*
 * Holds the token text and its expiry exactly as given to the constructor; neither changes after
 * that.
 */
package com.easemob.chatuidemo.domain;

/**
 * An access token of the chat cloud's REST API and when it expires (seconds since 1970).
 */
public class Token {
	private String access_token;
	private Long expires_in;

	public Token(String access_token, Long expires_in) {
		this.access_token = access_token;
		this.expires_in = expires_in;
	}
}
