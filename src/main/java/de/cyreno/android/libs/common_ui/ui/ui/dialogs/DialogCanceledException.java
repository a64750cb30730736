package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

/**
 * useful Exception when a User (or something else) canceled a DialogFragment while it was waiting for an user input
 */
public class DialogCanceledException extends Exception {
}
