// Replacement of the xUtils 2 library for this project: holds HttpRequest.HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Has only POST, unlike xUtils, whose HttpMethod also has GET, PUT and DELETE.
		 */
		POST
	}
}
