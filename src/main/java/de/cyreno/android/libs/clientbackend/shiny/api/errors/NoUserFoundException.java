/*
 * An ApiException subtype that adds nothing beyond the fields ApiException reads.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class NoUserFoundException extends ApiException {
	
	public NoUserFoundException(ApiHttpResponse response) {
		super(response);
	}

}
