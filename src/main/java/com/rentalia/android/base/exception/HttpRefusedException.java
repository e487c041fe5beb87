/*
 * Raised by HttpClient for a 403 reply; the body is only logged, so its message holds just the
 * status code and the fixed status text.
 */
package com.rentalia.android.base.exception;

import java.util.Map;

public class HttpRefusedException extends HttpException {

	private static final long serialVersionUID = 6519798307754943453L;

	public HttpRefusedException(String msg, int statusCode, String url, Map<String, Object> params) {
		super(msg, statusCode, url, params);
	}

	public HttpRefusedException(String msg, Exception cause, int statusCode, String url, Map<String, Object> params) {
		super(msg, cause, statusCode, url, params);
	}

}
