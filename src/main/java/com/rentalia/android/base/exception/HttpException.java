/*
 * Base checked exception for HTTP failures, carrying the status code with the URL and parameters
 * of the failed request, so handlers can see which request failed. A status of -1 marks failures
 * with no HTTP answer behind them, such as protocol, encoding or parsing errors.
 */
package com.rentalia.android.base.exception;

import java.util.Map;

public class HttpException extends Exception {
	private static final long serialVersionUID = -6836849238394179553L;
	private int statusCode = -1;
	protected String url;
	protected Map<String, Object> params;

	public HttpException(final String msg, int statusCode, String url, Map<String, Object> params) {
		super(msg);
		this.statusCode = statusCode;
		this.url = url;
		this.params = params;
	}

	public HttpException(final String msg, final Exception cause, int statusCode, String url, Map<String, Object> params) {
		super(msg, cause);
		this.statusCode = statusCode;
		this.url = url;
		this.params = params;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

}
