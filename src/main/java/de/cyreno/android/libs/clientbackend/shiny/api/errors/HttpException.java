/*
 * Exception that carries an HTTP status code and a message made of the status text and the URL.
 * createFromRequest picks HttpNotFoundException for status 404 and this base type for every other
 * code.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import com.github.kevinsawicki.http.HttpRequest;

public class HttpException extends Exception {
	private int statusCode;
	private String message;

	public static HttpException createFromRequest(HttpRequest request) {
		HttpException e;
		// request.code() gives the status that has already been received, and only 404 gets its
		// own subtype.
		switch(request.code()) {
			case 404:
				e = new HttpNotFoundException(request);
				break;
			default:
				e = new HttpException(request);
		}
		return e;
	}

	public HttpException(HttpRequest request) {
		// The message is the status text followed by the request URL in parentheses.
		this(request.code(), String.format("%s (%s)", request.message(), request.url()));
	}

	public HttpException(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return String.format("%s: [%d] %s", this.getClass().getSimpleName(), statusCode, message);
	}
}
