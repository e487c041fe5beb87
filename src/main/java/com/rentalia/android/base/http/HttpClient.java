/*
 * Sends GET, DELETE, form POST and multipart upload requests through one pooled Apache
 * DefaultHttpClient, adding default headers and default auth parameters to each. connect and
 * upload both build a request, store it in currentRequest so abort can cancel it from another
 * thread, execute it, wrap the answer in HttpResponse and pass the status code to
 * handleHttpResponseStatusCode, which returns for 200, 201, 202, 304 and 400 and throws a typed
 * HttpException otherwise. The constructor decides whether HTTPS trusts the platform's default
 * certificates or only one certificate read from the app's assets. The default header and auth
 * maps are shared state read by every later request.
 */
package com.rentalia.android.base.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.rentalia.android.base.exception.HttpAuthException;
import com.rentalia.android.base.exception.HttpException;
import com.rentalia.android.base.exception.HttpRefusedException;
import com.rentalia.android.base.exception.HttpResponseException;
import com.rentalia.android.base.exception.HttpServerException;
import com.rentalia.android.base.utils.FileUtils;
import com.rentalia.android.base.utils.NullUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP
 */
public class HttpClient {

	private static final String TAG = HttpClient.class.getName();

	/**
	 * Socket buffer size in bytes, used by both pool setups.
	 */
	private static final int SOCKET_BUFFER_SIZE = 8192;
	/**
	 * Both timeouts are 20 seconds and are applied by both init methods: one bounds opening the
	 * connection, the other each wait on a socket read.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 20000;
	private static final int SOCKET_TIMEOUT_MS = 20000;

	/**
	 * Assigned by whichever init method the constructor calls; both either set it or throw, so a
	 * built instance always has a client.
	 */
	private DefaultHttpClient client;

	/**
	 * Volatile so abort on another thread sees the request the sending thread stored; it is set
	 * just before execute and cleared once the answer is wrapped.
	 */
	private volatile HttpUriRequest currentRequest;

	/**
	 * Added to POST form bodies and upload parts for keys the caller did not supply; GET and
	 * DELETE query strings never receive them.
	 */
	private Map<String, Object> defaultAuthParam;

	/**
	 * Applied to every request sent by connect and upload; in connect a Collection or array value
	 * becomes one header line per element, in upload only a List does.
	 */
	private Map<String, Object> defaultHeaders = new HashMap<String, Object>();

	/**
	 * Plain setup: HTTPS uses the library's default socket factory, and the pool allows five
	 * connections in total.
	 */
	public HttpClient() {
		this.initClient();
	}

	/**
	 * HTTPS trusts only the certificate in the named asset; a missing or unreadable asset makes
	 * this constructor throw IllegalArgumentException.
	 */
	public HttpClient(Context context, String certName) {
		this.initClientWithSSL(context, certName);
	}

	/**
	 * Abort current connection.
	 */
	public void abort() {
		// Read once: the request thread clears the field when it finishes.
		HttpUriRequest request = currentRequest;
		// Nothing happens when no request is in flight, since the field is null before the first
		// send and after each successful one.
		if (NullUtils.isNotNull(request)) {
			Log.d(TAG, "this.currentRequest.isAborted(): " + request.isAborted());
			request.abort();
			Log.d(TAG, "this.currentRequest.isAborted(): " + request.isAborted());
		}
	}

	/**
	 * Builds the message prefix "code:text" from a fixed table, never from the response. For 404
	 * it gives "404:The URI requested is invalid..."; for 304 the text stays null and the result
	 * is "304:null"; an unlisted code such as 418 gives "418:".
	 */
	private static String getCause(int statusCode) {
		String cause = null;
		switch (statusCode) {
		case HttpURLConnection.HTTP_NOT_MODIFIED:
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:
			cause = "The request was invalid.  An accompanying error message will explain why. This is the status code will be returned during rate limiting.";
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			cause = "Authentication credentials were missing or incorrect.";
			break;
		case HttpURLConnection.HTTP_FORBIDDEN:
			cause = "The request is understood, but it has been refused.  An accompanying error message will explain why.";
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:
			cause = "The URI requested is invalid or the resource requested, such as a user, does not exists.";
			break;
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			cause = "Returned by the Search API when an invalid format is specified in the request.";
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			cause = "Something is broken.  Please post to the group so the webmaster team can investigate.";
			break;
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			cause = "Server is down or being upgraded.";
			break;
		case HttpURLConnection.HTTP_UNAVAILABLE:
			cause = "Service Unavailable: The servers are up, but overloaded with requests. Try again later. The search and trend methods use this to indicate when you are being rate limited.";
			break;
		default:
			cause = "";
		}
		return statusCode + ":" + cause;
	}

	/**
	 * Redirects are turned off, so a 302 is not followed but reaches handleHttpResponseStatusCode,
	 * whose default branch throws HttpException with the body.
	 */
	protected void initClient() {
		HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 5);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// With stale checking off, a pooled connection is reused without first testing whether the
		// server closed it.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		HttpClientParams.setRedirecting(params, false);

		// The pool the limit above is for: the app's tasks and the image loader's thread share this
		// client, and a single-connection manager refuses a second request while one is running.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Both schemes map to their standard ports; https here uses the library's default factory,
		// which trusts the platform certificates.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}

	/**
	 * Same settings as initClient except a pool of ten connections, all of which may go to one
	 * host, and expect-continue, which makes a request with a body send its headers first and wait
	 * for the server's 100 Continue.
	 */
	protected void initClientWithSSL(Context context, String certName) {
		HttpParams params = new BasicHttpParams();
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, 10);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
		HttpClientParams.setRedirecting(params, false);

		try {
			// 使用自定义的CA加载
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			AssetManager am = context.getAssets();
			// A missing asset throws IOException here, which the outer catch turns into
			// IllegalArgumentException.
			InputStream caInput = am.open(certName);
			Certificate ca = null;
			try {
				ca = cf.generateCertificate(caInput);
			} catch (Exception e) {
				e.printStackTrace();
				// An unreadable certificate would leave a store that trusts nothing.
				throw e;
			} finally {
				// Closes the asset stream whether parsing succeeded or failed.
				caInput.close();
			}
			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with no stream creates an empty store; a KeyStore must be loaded before
			// entries can be set.
			keyStore.load(null, null);
			// The store holds this single entry under the alias "ca", so servers are accepted only
			// when their chain leads to it.
			keyStore.setCertificateEntry("ca", ca);
			// HTTPS socket factory trusting the KeyStore above
			org.apache.http.conn.ssl.SSLSocketFactory sf = new org.apache.http.conn.ssl.SSLSocketFactory(keyStore);
			Scheme sch = new Scheme("https", sf, 443);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(sch);

			// Thread-safe pool for the same reason as in initClient, now carrying the custom https
			// scheme.
			ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
			client = new DefaultHttpClient(mgr, params);
		} catch (Exception e) {
			e.printStackTrace();
			// Without the trusted certificate there is no client, so the constructor fails here
			// rather than each later request.
			throw new IllegalArgumentException("cannot load the certificate asset " + certName, e);
		}
	}

	/**
	 * Requests sent straight through this client skip currentRequest, the default headers and auth
	 * parameters, and the status check.
	 */
	public DefaultHttpClient getClient() {
		return client;
	}

    /**
     * GET request
     */
    public HttpResponse get(String url) throws IOException, HttpException {
        // Passes an empty map, so no parameters are appended and the URL only gains a "?" if it
        // has no query yet.
        return this.connect(url, new HashMap<String, Object>(), "GET");
    }

	/**
	 * Initiate the connection
	 */
	@SuppressWarnings("null")
    public HttpResponse connect(String url, Map<String, Object> params, String method) throws IOException, HttpException {
		// Null params become an empty map only inside getRequest; connect still passes the
		// original reference on to HttpResponse and the exceptions.
		HttpUriRequest request = getRequest(url, params, method);
		// A Collection or array value adds one header line per element, e.g. {"Accept": ["a",
		// "b"]} sends two Accept lines; any other value replaces an existing header of that name
		// with String.valueOf of it.
		if (NullUtils.isNotEmpty(defaultHeaders)) {
			for (String key: defaultHeaders.keySet()) {
                Object value = defaultHeaders.get(key);
				if (value instanceof Collection) {
					Collection c = (Collection)value;
					for (Object obj: c) {
						request.addHeader(key, String.valueOf(obj));
					}
				} else if (value instanceof Object[]) {
					Object[] objs = (Object[]) value;
					for (Object obj: objs) {
						request.addHeader(key, String.valueOf(obj));
					}
				} else {
					request.setHeader(key, String.valueOf(value));
				}
			}
		}
		org.apache.http.HttpResponse httpResponse;
		HttpResponse rsp;
		try {
			currentRequest = request;
			// ClientProtocolException is caught here and becomes HttpResponseException with status
			// -1; other IOExceptions, such as timeouts, propagate unchanged.
			httpResponse = client.execute(request);
            rsp = new HttpResponse(httpResponse, request, url, params);
            currentRequest = null;
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new HttpResponseException(e.getMessage(), -1, url, params);
		}
		if (httpResponse != null) {
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// May read the body and throw; on a success code the body is left unread for the
			// caller.
			handleHttpResponseStatusCode(statusCode, rsp, url, params);
		} else {
			Log.e(TAG, "HttpHttpResponse is null!");
		}
		return rsp;
	}

	private void log(String text, long timeInMS) {
		Log.d(TAG, String.format("================================%1$s: %2$d ms", text, timeInMS));
	}

	/**
	 * Compares the method name without case: POST gets a UTF-8 form body, DELETE becomes
	 * HttpDelete and any other name, such as PUT, becomes HttpGet, the last two carrying params in
	 * the query string.
	 */
	protected HttpUriRequest getRequest(String url, Map<String, Object> params, String method) throws HttpException {
		HttpUriRequest request;
		// Replaces a null map locally only; the caller's reference stays null.
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		if (method.equalsIgnoreCase("POST")) {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            if (NullUtils.isNotEmpty(defaultAuthParam)) {
                for (String key: defaultAuthParam.keySet()) {
                    // Merges into the caller's own map, so after a POST that map also holds the
                    // auth keys; a key the caller set wins over the default.
                    if (!params.containsKey(key)) {
                        params.put(key, defaultAuthParam.get(key));
                    }
                }
            }
			// Collection and array values expand to repeated pairs, e.g. {id: [1, 2]} gives id=1
			// and id=2; a null value is sent as the text "null".
			for(String key: params.keySet()) {
				Object value = params.get(key);
				if (value instanceof Collection) {
					Collection c = (Collection)value;
					for (Object obj: c) {
						listParams.add(new BasicNameValuePair(key, String.valueOf(obj)));
					}
				} else if (value instanceof Object[]) {
					Object[] objs = (Object[]) value;
					for (Object obj: objs) {
						listParams.add(new BasicNameValuePair(key, String.valueOf(obj)));
					}
				} else {
					listParams.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
			UrlEncodedFormEntity entity;
			try {
				// Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, the
				// same charset used for GET query values below.
				entity = new UrlEncodedFormEntity(listParams, "UTF-8");
				request = new HttpPost(url);
				((HttpPost)request).setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new HttpResponseException(e.getMessage(), -1, url, params);
			}
		} else {
			if (url.indexOf("?") < 0) {
				url += '?';
			}
			try {
				for (String key: params.keySet()) {
					Object value = params.get(key);
					if (value instanceof Collection) {
						Collection c = (Collection)value;
						for (Object obj: c) {
							url += '&' + key + "=" + URLEncoder.encode(String.valueOf(obj), "UTF-8");
						}
					} else if (value instanceof Object[]) {
						Object[] objs = (Object[]) value;
						for (Object obj: objs) {
							url += '&' + key + "=" + URLEncoder.encode(String.valueOf(obj), "UTF-8");
						}
					} else {
						url += '&' + key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
					}
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage(), e);
				// The exception carries the URL as built up to the failing pair.
				throw new HttpResponseException(e.getMessage(), -1, url, params);
			}
			if (method.equalsIgnoreCase("DELETE")) {
				request = new HttpDelete(url);
			} else {
				request = new HttpGet(url);
			}
		}
		return request;
	}

	/**
	 * 400 is treated like the success codes, so such answers come back for the caller to inspect.
	 * 401, 404 and 406 put the body into the message; 403 and the 5xx codes only log it, and every
	 * branch that throws reads the body first. Codes not listed, such as 302, reach default and
	 * throw HttpException.
	 */
	protected void handleHttpResponseStatusCode(int statusCode, HttpResponse rsp, String url, Map<String, Object> params) throws IOException, HttpException {
		// Ends with a newline so the body appended by some branches starts on its own line.
		String msg = getCause(statusCode) + "\n";
		String responseStr;
		switch (statusCode) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_ACCEPTED:
		case HttpURLConnection.HTTP_NOT_MODIFIED:
		case HttpURLConnection.HTTP_BAD_REQUEST:
			break;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new HttpAuthException(msg + rsp.asString(), statusCode, url, params);
		case HttpURLConnection.HTTP_FORBIDDEN:
			// Read (and log) like the 5xx branch: an unread body keeps the connection allocated.
			Log.d(TAG, rsp.asString());
			throw new HttpRefusedException(msg, statusCode, url, params);
		case HttpURLConnection.HTTP_NOT_FOUND:
		case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
			throw new HttpException(msg + rsp.asString(), statusCode, url, params);
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
		case HttpURLConnection.HTTP_BAD_GATEWAY:
		case HttpURLConnection.HTTP_UNAVAILABLE:
			responseStr = rsp.asString();
			Log.d(TAG, responseStr);
			throw new HttpServerException(msg, statusCode, url, params);
		default:
			responseStr = rsp.asString();
			Log.d(TAG, responseStr);
			throw new HttpException(msg + responseStr, statusCode, url, params);
		}
	}

    /**
     * GET request
     */
    public HttpResponse get(String url, Map<String, Object> params) throws IOException, HttpException {
        // Params go into the query string as built in getRequest.
        return this.connect(url, params, "GET");
    }

    /**
     * POST method
     */
    public HttpResponse post(String url) throws IOException, HttpException {
        // With an empty map the form holds only the default auth parameters, if any.
        return this.connect(url, new HashMap<String, Object>(), "POST");
    }

    /**
     * POST method
     */
    public HttpResponse post(String url, Map<String, Object> params) throws IOException, HttpException {
        return this.connect(url, params, "POST");
    }

    /**
     * Upload
     */
    public HttpResponse upload(String url, Map<String, Object> params) throws IOException, HttpException{
        // A null listener makes upload install one that only logs progress.
        return this.upload(url, params, null);
    }

    /**
     * Upload
     */
    @SuppressWarnings("null")
    public HttpResponse upload(String url, Map<String, Object> params, MultiPartEntityWithProgress.ProgressListener progressListener) throws IOException, HttpException {
	    // Builds a multipart POST directly instead of going through getRequest, so its method
	    // handling and query-string rules do not apply.
	    HttpPost httpPost = new HttpPost(url);
        if (NullUtils.isNotEmpty(defaultHeaders)) {
            for (String key: defaultHeaders.keySet()) {
                Object value = defaultHeaders.get(key);
                // Only a List expands to one header line per element; arrays and other collections
                // are sent as a single String.valueOf value, unlike in connect.
                if (value instanceof List) {
                    List<Object> valueList = (List<Object>)value;
                    for (Object obj: valueList) {
                        httpPost.addHeader(key, String.valueOf(obj));
                    }
                } else {
                    httpPost.setHeader(key, String.valueOf(value));
                }
            }
        }
        // Without a listener, progress is only logged
	    if (NullUtils.isNull(progressListener)) {
            // Timing starts when the listener is built, before the parts are added. With 512 of
            // 2048 bytes sent it logs a rate of 25.0%.
            final long time = System.currentTimeMillis();
            progressListener = new MultiPartEntityWithProgress.ProgressListener() {
                @Override
                public void transferred(long progress, long total) {
                    Log.d(this.getClass().getName(), "progress: " + progress + ", total: " + total + ", rate: " +
                            progress / (float)total * 100 + "%, in " + (System.currentTimeMillis() - time) + " ms.");
                }
            };
        }
	    MultiPartEntityWithProgress multipartEntity = new MultiPartEntityWithProgress(progressListener);
        // Default auth values are added as parts for missing keys without touching the caller's
        // map, unlike the POST path in getRequest; a List value gives one part per element.
        if ((null != defaultAuthParam) && !defaultAuthParam.isEmpty()) {
            for (String key: defaultAuthParam.keySet()) {
                Object value = defaultAuthParam.get(key);
                if (!params.containsKey(key)) {
                    if (value instanceof List) {
                        List<Object> valueList = (List<Object>)value;
                        for (Object obj: valueList) {
                            multipartEntity.addPart(key, new StringBody(String.valueOf(obj), Charset.forName("utf-8")));
                        }
                    } else {
                        multipartEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("utf-8")));
                    }
                }
            }
        }
	    // params must not be null: no empty map is substituted here, so keySet would throw
	    // NullPointerException.
	    for (String key: params.keySet()) {
		    Object value = params.get(key);
            // A File becomes a file part whose name is URL-encoded, e.g. "mi foto.jpg" is sent as
            // "mi+foto.jpg"; List elements become file or string parts by type, and anything else
            // is a UTF-8 string part.
            if (value instanceof File) {
		        File file = (File)value;
                multipartEntity.addPart(key, new FileBody(file, URLEncoder.encode(file.getName(), "utf-8"), FileUtils.getFileMimeType(file), "utf-8"));
            }  else if (value instanceof List) {
                List<Object> valueList = (List<Object>)value;
                for (Object obj: valueList) {
                    if (obj instanceof File) {
                        File file = (File)obj;
                        multipartEntity.addPart(key, new FileBody(file, URLEncoder.encode(file.getName(), "utf-8"), FileUtils.getFileMimeType(file), "utf-8"));
                    } else {
                        multipartEntity.addPart(key, new StringBody(String.valueOf(obj), Charset.forName("utf-8")));
                    }
                }
            } else {
                multipartEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("utf-8")));
            }
	    }
	    httpPost.setEntity(multipartEntity);
	    org.apache.http.HttpResponse httpResponse;
        HttpResponse rsp;
        try {
            // Same send, wrap and status sequence as in connect, including currentRequest so abort
            // can cancel the upload.
            currentRequest = httpPost;
            httpResponse = client.execute(httpPost);
            rsp = new HttpResponse(httpResponse, httpPost, url, params);
            currentRequest = null;
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new HttpResponseException(e.getMessage(), -1, url, params);
        }
	    if (httpResponse != null) {
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            handleHttpResponseStatusCode(statusCode, rsp, url, params);
        } else {
            Log.e(TAG, "HttpHttpResponse is null!");
        }
        return rsp;
    }

	/**
	 * Keeps the given map itself, so later changes to it reach the following requests.
	 */
	public void setDefaultAuthMap(Map<String, Object> defaultAuthMap) {
		this.defaultAuthParam = defaultAuthMap;
	}

    /**
     * Returns the live map, so headers can be added in place; it starts as an empty HashMap.
     */
    public Map<String, Object> getDefaultHeaders() {
        return defaultHeaders;
    }

    /**
     * Replaces the map by reference for all later requests.
     */
    public void setDefaultHeaders(Map<String, Object> defaultHeaders) {
        this.defaultHeaders = defaultHeaders;
    }

}
