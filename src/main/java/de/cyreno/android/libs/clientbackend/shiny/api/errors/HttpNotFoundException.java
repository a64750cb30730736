/*
 * The subtype that HttpException.createFromRequest returns when the status is 404.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import com.github.kevinsawicki.http.HttpRequest;

public class HttpNotFoundException extends HttpException {

	public HttpNotFoundException(HttpRequest request) {
		super(request);
	}

}
