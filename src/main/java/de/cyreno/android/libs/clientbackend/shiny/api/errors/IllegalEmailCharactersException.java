/*
 * An ApiException subtype with no state of its own; callers tell it apart by its type.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

public class IllegalEmailCharactersException extends ApiException {
	
	public IllegalEmailCharactersException(ApiHttpResponse response) {
		super(response);
	}

}
