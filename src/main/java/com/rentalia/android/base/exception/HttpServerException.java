/*
 * Raised by HttpClient for replies 500, 502 and 503; the body is only logged, so the message keeps
 * just the status code and fixed text.
 */
package com.rentalia.android.base.exception;

import java.util.Map;

public class HttpServerException extends HttpException {

	private static final long serialVersionUID = -267655961788415393L;

	public HttpServerException(String msg, int statusCode, String url, Map<String, Object> params) {
		super(msg, statusCode, url, params);
	}

	public HttpServerException(String msg, Exception cause, int statusCode, String url, Map<String, Object> params) {
		super(msg, cause, statusCode, url, params);
	}

}
