/*
 * Checked exception that carries an integer error code, read back through getErrorCode.
 */
package de.cyreno.android.libs.clientbackend.push;

public class GooglePlayServicesException extends Exception {

	private int errorCode;

	public GooglePlayServicesException(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
}
