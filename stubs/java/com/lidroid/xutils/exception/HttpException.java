// Replacement of the xUtils 2 library for this project: the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * Has no exception code, unlike xUtils; here the HTTP status is put in the message.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
