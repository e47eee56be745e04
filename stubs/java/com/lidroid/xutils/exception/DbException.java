// Replacement of the xUtils 2 library for this project: the error thrown by DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * Takes only a cause, unlike xUtils, which also takes a message.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
