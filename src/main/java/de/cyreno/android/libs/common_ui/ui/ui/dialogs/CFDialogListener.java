package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;

/*
 * CFDialogListener is a Callback Listener to handle
 * a successful or canceled dialog interaction.
 */
public interface CFDialogListener<E> extends de.cyreno.android.libs.clientbackend.api.dialog.CFDialogListener {

    /**
     * A function to handle a successfully completed Dialog Interaction
     *
     * @param result The response of completing the Dialog
     */
    void onComplete(String result);

    /**
     * A function to handle canceling a Dialog and return to the app
     */
    void onCancel();


    /**
     * A function to handle errors when executing the Dialog
     */
    void onError(BackendResponse error);


}
