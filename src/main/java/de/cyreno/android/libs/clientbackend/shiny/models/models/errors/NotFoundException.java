package de.cyreno.android.libs.clientbackend.shiny.models.models.errors;

/**
 * Indicates that the requested resource was not found.
 */
public class NotFoundException extends ModelException {
}
