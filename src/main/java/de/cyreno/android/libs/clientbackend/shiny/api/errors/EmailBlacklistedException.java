/*
 * An ApiException subtype that holds only what ApiException reads from the response.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class EmailBlacklistedException extends ApiException {
	
	public EmailBlacklistedException(ApiHttpResponse response) {
		super(response);
	}

}
