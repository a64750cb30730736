/*
 * Checked exception base whose toString prints only the simple class name, with no message.
 */
package de.cyreno.android.libs.clientbackend.shiny.errors;

public class ShinyBackendException extends Exception {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
