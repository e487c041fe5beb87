/*
 * Raised by HttpClient for a 401 reply; its message joins the status text and the response body,
 * and it adds nothing to HttpException.
 */
package com.rentalia.android.base.exception;

import java.util.Map;

public class HttpAuthException extends HttpException {

	private static final long serialVersionUID = -969190923349364414L;

	public HttpAuthException(String msg, int statusCode, String url, Map<String, Object> params) {
		super(msg, statusCode, url, params);
	}

	public HttpAuthException(String msg, Exception cause, int statusCode, String url, Map<String, Object> params) {
		super(msg, cause, statusCode, url, params);
	}

}
