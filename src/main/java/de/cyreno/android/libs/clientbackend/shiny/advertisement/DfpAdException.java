/*
 * Checked exception that rejects interstitial promises, carrying an AdRequest error code or -1.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

public class DfpAdException extends Exception {

    private int errorCode;

    public DfpAdException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
