package de.cyreno.android.libs.clientbackend.shiny.models.models.errors;

/**
 * The base class for all model related exceptions
 */
public abstract class ModelException extends Exception {
}
