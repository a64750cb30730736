/*
 * An ApiException subtype with no extra fields; the base constructor reads everything from the
 * response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class AlreadyConnectedToTwitterException extends ApiException {

	public AlreadyConnectedToTwitterException(ApiHttpResponse response) {
		super(response);
	}

}
