/*
 * Base for exceptions built from an API response: the constructor copies the HTTP status line,
 * reads "error-code" and "message" from the JSON content and keeps the whole content. Subclasses
 * only pass the response on, so they differ by type alone.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.errors;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;

import org.codehaus.jackson.JsonNode;

public abstract class ApiException extends Exception {

	protected int httpStatusCode;
	protected String httpMessage;
	
	protected int apiErrorCode;
	protected String apiErrorMessage;

	protected JsonNode jsonResponse;

	public ApiException(ApiHttpResponse response) {
		httpStatusCode = response.getStatusCode();
		httpMessage = response.getStatusText();

		JsonNode code = response.getContent().get("error-code");
		// A missing error-code field gives -1, and a missing message gives an empty string.
		apiErrorCode = code != null ? code.getIntValue() : -1;
		JsonNode message = response.getContent().get("message");
		apiErrorMessage = message != null ? message.getTextValue() : "";

		jsonResponse = response.getContent();
	}

	public String getApiErrorMessage() {
		return apiErrorMessage;
	}

    public JsonNode getJsonResponse() {
        return jsonResponse;
    }

	public int getApiErrorCode() {
		return apiErrorCode;
	}

	@Override
	public String toString() {
		// Prints the class name, the API code and the message, then the HTTP status and text on a
		// tab-indented second line.
		return String.format("%s (ErrorCode %d): %s\n\t[%d] %s", this.getClass().getName(), apiErrorCode, apiErrorMessage, httpStatusCode, httpMessage);
	}
}
