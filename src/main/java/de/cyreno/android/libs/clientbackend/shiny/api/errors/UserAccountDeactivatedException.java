/*
 * An ApiException subtype with no extra state, so callers can catch this case separately by type.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class UserAccountDeactivatedException extends ApiException {
	
	public UserAccountDeactivatedException(ApiHttpResponse response) {
		super(response);
	}

}
