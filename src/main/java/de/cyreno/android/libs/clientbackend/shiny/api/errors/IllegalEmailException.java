/*
 * An ApiException subtype that only forwards the response to ApiException's constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class IllegalEmailException extends ApiException {
	
	public IllegalEmailException(ApiHttpResponse response) {
		super(response);
	}

}
