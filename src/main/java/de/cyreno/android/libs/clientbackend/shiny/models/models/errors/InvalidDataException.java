package de.cyreno.android.libs.clientbackend.shiny.models.models.errors;

/**
 * Indicates that invalid data is used.
 */
public class InvalidDataException extends ModelException {
}
