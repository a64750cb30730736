/*
 * An ApiException subtype that adds no state, so callers can catch this case by its type.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class AccessForbiddenException extends ApiException {

	public AccessForbiddenException(ApiHttpResponse response) {
		super(response);
	}

}
