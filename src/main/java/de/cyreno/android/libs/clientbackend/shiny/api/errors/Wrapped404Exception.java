/*
 * An ApiException subtype that only passes the response to ApiException's constructor.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class Wrapped404Exception extends ApiException {

	public Wrapped404Exception(ApiHttpResponse response) {
		super(response);
	}

}
