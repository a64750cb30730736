/*
 * A GET request whose query holds the base parameters, including the session key, plus any map the
 * caller passes in. It sends no body, so beforeRequest does nothing.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.requests;

import com.github.kevinsawicki.http.HttpRequest;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;

import java.util.Map;

public class GetHttpRequest extends AbstractHttpRequest {

	private Map<String, String> queryParams;

	public GetHttpRequest(String apiMethod) {
		super(ApiConnector.REQUEST_METHOD.GET, apiMethod);
	}

	public GetHttpRequest(String apiMethod, Map<String, String> queryParams) {
		this(apiMethod);
		this.queryParams = queryParams;
	}

	@Override
	protected void beforeRequest(HttpRequest request) {}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> params = super.getQueryParams();

		if (queryParams != null) {
			// Caller entries are added last, so on a key clash such as sessionkey they replace the
			// base values.
			params.putAll(queryParams);
		}

		return params;
	}

}
