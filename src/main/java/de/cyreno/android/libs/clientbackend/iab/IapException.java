/*
 * Exception carrying an integer error code that is set once at construction; it has no message.
 */
package de.cyreno.android.libs.clientbackend.iab;

public class IapException extends Exception {
    private int errorCode;

    public IapException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
