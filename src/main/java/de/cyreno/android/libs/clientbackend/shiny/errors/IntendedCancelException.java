package de.cyreno.android.libs.clientbackend.shiny.errors;

/**
 * Mit dieser Exception wird ein beabsichtigter Abbruch signalisiert,
 * dessen Fehler ignoriert werden soll.
 */
public class IntendedCancelException extends ShinyBackendException {
}
