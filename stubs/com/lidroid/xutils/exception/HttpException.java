// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure, carrying the HTTP status or the text of the I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
