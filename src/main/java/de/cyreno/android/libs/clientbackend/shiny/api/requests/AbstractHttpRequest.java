/*
 * Runs one HTTP call on whichever thread calls run and reports the result through the jdeferred
 * promise it extends. run builds the request from the URL and the encoded query parameters, sets
 * the headers, calls the beforeRequest hook, and then resolves with an ApiHttpResponse or rejects
 * with the exception that was thrown. Subclasses supply parameters through getQueryParams and any
 * body through beforeRequest.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.requests;

import android.os.Build;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.errors.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.impl.DeferredObject;

public abstract class AbstractHttpRequest extends DeferredObject<ApiHttpResponse, Exception, Void> implements Runnable {
	private boolean debugEnabled;
	private ApiConnector.REQUEST_METHOD requestMethod;
	private String requestUrl;
	private final List<HttpRequest> redirectedRequests = new ArrayList<>();
	
	protected AbstractHttpRequest(ApiConnector.REQUEST_METHOD requestMethod, String relativeUrl) {
		this.requestMethod = requestMethod;
		this.requestUrl = relativeUrl;
	}

	@Override
	public void run() {
		HttpRequest request = null;
		switch (requestMethod) {
			case POST:
				// The false flag tells the library the parameters are already encoded. The base
				// getQueryParams builds a fresh map, so encoding in place leaves the callers' maps
				// unchanged.
				request = HttpRequest.post(requestUrl, encodeQueryParams(getQueryParams()), false);
				break;
			case PUT:
				request = HttpRequest.put(requestUrl, encodeQueryParams(getQueryParams()), false);
				break;
			default:
				request = HttpRequest.get(requestUrl, encodeQueryParams(getQueryParams()), false);
		}

		long mTimeStart = 0L; //temp, for debug
		try {
			request.followRedirects(true);
			request.headers(getHeaders());

			// This runs after the headers are set and before the response is read, so subclasses
			// can still write a form body here.
			beforeRequest(request);

			if (debugEnabled) {
				mTimeStart = System.currentTimeMillis();
			}
			//start request
			ApiHttpResponse response = executeRequest(request);

			if (debugEnabled) {
				long time = System.currentTimeMillis() - mTimeStart;
				Log.d("api", String.format("[%s] %s finished after %f seconds.", requestMethod.name(), requestUrl, time / 1E3f));
			}

			resolve(response);
		} catch (Exception e) {
			reject(e);
		} finally {
			// close connection
			if (request != null) {
				request.disconnect();
			}
			// Each redirect hop opened its own connection, so each one is closed here and the list
			// is emptied for the next run.
			for (HttpRequest redirected : redirectedRequests) {
				redirected.disconnect();
			}
			redirectedRequests.clear();
		}
	}

	// URL-encodes every value in place; values that can't be encoded stay unchanged
	private Map<String, String> encodeQueryParams(Map<String, String> params) {
		for (String key : params.keySet()) {
			try {
				params.put(key, URLEncoder.encode(params.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {}
		}
		return params;
	}

	private ApiHttpResponse executeRequest(HttpRequest request) throws HttpException {
		// request.code() sends the request and waits for the status. A 301 or 302 is sent again by
		// hand to the Location URL through recursion, a 200 or 503 becomes a response, and any
		// other status is thrown through HttpException.createFromRequest.
		switch(request.code()) {
			case 301:
			case 302:
				String redirectUrl = request.location();
				HttpRequest redirectedRequest = null;
				// Only POST keeps its method when redirected; PUT and GET follow with GET, and no
				// headers or form body are copied to the new request.
				switch (requestMethod) {
					case POST:
						redirectedRequest = HttpRequest.post(redirectUrl);
						break;
					default:
						redirectedRequest = HttpRequest.get(redirectUrl);
				}
				redirectedRequests.add(redirectedRequest);
				return executeRequest(redirectedRequest);
			case 200:
			case 503:
				return new ApiHttpResponse(request.code(), request.message(), request.stream());
			default:
				throw HttpException.createFromRequest(request);
		}
	}

	protected abstract void beforeRequest(HttpRequest request);

	protected Map<String, String> getQueryParams() {
		Map<String, String> params = new HashMap<>();

		// Every request carries the connector's session key whenever one is set.
		String sessionkey = ApiConnector.getInstance().getSessionkey();
		if (sessionkey != null) params.put("sessionkey", sessionkey);

		return params;
	}

	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		String osVersion = Build.VERSION.RELEASE;
		String cfApplicationHeaderFragment = ApiConnector.getCfApplicationHeader();

		headers.put("CF-Client-Type", "android/" + osVersion);
		headers.put("CF-Application", cfApplicationHeaderFragment);
		if (ApiConnector.isDebugMode()) headers.put("CF-Is-Dev-Application", "true");

		return headers;
	}

	public ApiConnector.REQUEST_METHOD getMethod() {
		return requestMethod;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	@Override
	public String toString() {
		return String.format("%s%s", requestUrl, ApiConnector.buildParamString(getQueryParams()));
	}

	public void setDebugEnabled(boolean enabled) {
		this.debugEnabled = enabled;
	}
}
