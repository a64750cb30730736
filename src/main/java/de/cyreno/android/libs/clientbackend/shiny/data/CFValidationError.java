package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.List;

/**
 * One validation error of a rejected request, with its message per language.
 */
public class CFValidationError {

	/**
	 * Holder for a response whose errors sit under an "errors" key.
	 */
	public static class MultiWrapper {
		public List<CFValidationError> errors;
	}

	/**
	 * The message texts, one public field per language.
	 */
	public static class LocalizedMessages {
		public String de;
	}

	private LocalizedMessages localized_messages;

	public LocalizedMessages getLocalized_messages() {
		return localized_messages;
	}

	public void setLocalized_messages(LocalizedMessages localized_messages) {
		this.localized_messages = localized_messages;
	}
}
