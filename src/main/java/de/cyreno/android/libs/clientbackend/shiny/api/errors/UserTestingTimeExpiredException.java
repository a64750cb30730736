/*
 * An ApiException subtype that adds no fields and is distinguished only by its type.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class UserTestingTimeExpiredException extends ApiException {

	public UserTestingTimeExpiredException(ApiHttpResponse response) {
		super(response);
	}

}
