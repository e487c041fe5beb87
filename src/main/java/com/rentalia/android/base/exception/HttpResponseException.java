/*
 * Marks failures without a usable HTTP answer, such as protocol errors, encoding errors or an
 * unreadable or malformed body; callers pass -1 as its status code.
 */
package com.rentalia.android.base.exception;

import java.util.Map;

public class HttpResponseException extends HttpException {

	private static final long serialVersionUID = -3312985992772260065L;

	public HttpResponseException(String msg, int statusCode, String url, Map<String, Object> params) {
		super(msg, statusCode, url, params);
	}

	public HttpResponseException(String msg, Exception cause, int statusCode, String url, Map<String, Object> params) {
		super(msg, cause, statusCode, url, params);
	}
}
