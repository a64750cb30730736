/*
 * An ApiException subtype that only hands the response to the base constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class UnknownServerException extends ApiException {

	public UnknownServerException(ApiHttpResponse response) {
		super(response);
	}

}
