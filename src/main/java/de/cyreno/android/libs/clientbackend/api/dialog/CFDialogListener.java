package de.cyreno.android.libs.clientbackend.api.dialog;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;

/**
 * CyreNoDialog Listener
 */
public interface CFDialogListener {

    /**
     * Called when a dialog completes.
     *
     * @param value
     *            the dialog's result value
     */
    public abstract void onComplete(String value);

    /**
     * Called when a dialog has an error.
     */
    public abstract void onError(BackendResponse error);

    /**
     * Called when a dialog is canceled by the user.
     */
    public abstract void onCancel();
}
