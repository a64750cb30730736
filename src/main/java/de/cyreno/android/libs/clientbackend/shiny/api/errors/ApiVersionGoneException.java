/*
 * An ApiException subtype that only forwards the response to the base constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class ApiVersionGoneException extends ApiException {

	public ApiVersionGoneException(ApiHttpResponse response) {
		super(response);
	}

}
