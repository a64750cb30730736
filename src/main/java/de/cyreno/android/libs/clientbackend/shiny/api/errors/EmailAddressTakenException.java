/*
 * An ApiException subtype; it adds no fields, and only its type tells it apart.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class EmailAddressTakenException extends ApiException {
	
	public EmailAddressTakenException(ApiHttpResponse response) {
		super(response);
	}

}
