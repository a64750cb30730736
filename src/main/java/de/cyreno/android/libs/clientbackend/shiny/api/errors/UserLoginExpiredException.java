/*
 * An ApiException subtype; like its siblings it only forwards the response to the base
 * constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class UserLoginExpiredException extends ApiException {

	public UserLoginExpiredException(ApiHttpResponse response) {
		super(response);
	}

	
}
