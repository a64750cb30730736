package de.cyreno.android.libs.clientbackend.core.data;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Common envelope of backend responses: an error code (0 when absent) and a message. The error
 * code travels as "error-code".
 */
public class BackendResponse {

	protected int error_code = 0;
	protected String message;

	public BackendResponse() {

	}

	/**
	 * Receives every JSON property without a matching setter. Ignored here; subclasses override it
	 * to read such values.
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}

	@JsonProperty("error-code")
	public int getError_code() {
		return error_code;
	}

	@JsonProperty("error-code")
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
