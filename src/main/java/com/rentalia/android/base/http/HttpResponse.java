/*
 * Wraps an Apache response together with its request, URL and parameters, so errors while reading
 * the body become HttpResponseException with status -1 and the request details. asJSONObject and
 * asJSONArray parse the text from asString and so read the body the same way, while asStream hands
 * out the raw stream instead. abort cancels the underlying request, letting a caller drop an
 * answer without reading it.
 */
package com.rentalia.android.base.http;

import android.util.Log;

import com.rentalia.android.base.exception.HttpResponseException;
import com.rentalia.android.base.utils.NullUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

	private static final String TAG = HttpResponse.class.getName();
	
	private final org.apache.http.HttpResponse response;
	private final HttpUriRequest request;
    private String url;
    private Map<String, Object> params;

	public HttpResponse(org.apache.http.HttpResponse res, HttpUriRequest request, String url, Map<String, Object> params) {
		this.response = res;
		this.request = request;
        this.url = url;
        this.params = params;
	}

	/**
	 * Negative when the entity does not state its length.
	 */
	public long getContentLength() {
		return this.response.getEntity().getContentLength();
	}

	/**
	 * getContent throws IllegalStateException when the content cannot be provided, such as a
	 * stream already consumed; that case is mapped to HttpResponseException.
	 */
	public InputStream asStream() throws IOException, HttpResponseException {
		HttpEntity entity = this.response.getEntity();
		try {
			return entity.getContent();
		} catch (IllegalStateException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), -1, url, params);
		}
	}

	/**
	 * Consumes the entity, using its declared charset or UTF-8 when none is given; a streamed body
	 * can only be read once.
	 */
	public String asString() throws IOException, HttpResponseException {
		try {
			return EntityUtils.toString(this.response.getEntity(), "UTF-8");
		} catch (ParseException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), -1, url, params);
		}
	}

	/**
	 * Malformed JSON, or an array where an object is expected, becomes HttpResponseException with
	 * status -1.
	 */
	public JSONObject asJSONObject() throws IOException, HttpResponseException {
		try {
			return new JSONObject(this.asString());
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), -1, url, params);
		}
	}

	public JSONArray asJSONArray() throws IOException, HttpResponseException {
		try {
			return new JSONArray(this.asString());
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), -1, url, params);
		}
	}

	/**
	 * Does nothing when the response was built without a request.
	 */
	public void abort() {
		if (NullUtils.isNotNull(this.request)) {
			this.request.abort();
		}
	}

}
