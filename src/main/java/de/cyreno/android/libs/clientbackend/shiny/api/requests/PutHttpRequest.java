/*
 * A PUT request that sends the caller's query map in the URL after the base parameters and sends
 * postParams as a UTF-8 form body. The body is written in beforeRequest, before the status is
 * read.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.requests;

import com.github.kevinsawicki.http.HttpRequest;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;

import java.util.HashMap;
import java.util.Map;

public class PutHttpRequest extends AbstractHttpRequest {

	private Map<String, String> queryParams = null;
	private Map<String, String> postParams = null;

	public PutHttpRequest(String apiMethod) {
		super(ApiConnector.REQUEST_METHOD.PUT, apiMethod);
	}

	public PutHttpRequest(String apiMethod, Map<String, String> queryParams, Map<String, String> postParams) {
		this(apiMethod);
		this.queryParams = queryParams;
		this.postParams = postParams;
	}

	@Override
	protected void beforeRequest(HttpRequest request) {
		request.form(getPostParams(), "utf-8");
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();

		// Caller entries are added last, so they win over base entries such as sessionkey.
		if (queryParams != null) {
			params.putAll(queryParams);
		}

		return params;
	}

	protected Map<String, String> getPostParams() {
		// A null map becomes an empty map, so beforeRequest can always pass it to form.
		return postParams != null ? postParams : new HashMap<>();
	}

}
