/*
 * An ApiException subtype; all of its fields come from the response in the base constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class InvalidLoginDataException extends ApiException {
	
	public InvalidLoginDataException(ApiHttpResponse response) {
		super(response);
	}

}
