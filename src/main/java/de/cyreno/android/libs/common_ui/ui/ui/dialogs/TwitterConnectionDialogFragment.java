/*
 * Asks a yes/no question about connecting Twitter and reports the outcome through the inherited
 * Deferred. No rejects with DialogCanceledException, the same as cancelling the dialog. Yes starts
 * the user's Twitter connection flow and resolves the promise when it completes. If the flow
 * fails, the promise is rejected with its exception, and a toast is shown unless the user
 * cancelled on purpose.
 */
package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.shiny.errors.IntendedCancelException;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;
import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.DoneCallback;

public class TwitterConnectionDialogFragment extends AbstractDeferredDialogFragment<Void> implements DialogInterface.OnClickListener {

    private CFActingUser user;

    public TwitterConnectionDialogFragment(CFActingUser user) {
        super();
        this.user = user;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.twitter_not_connected_dialog_heading);
        builder.setMessage(R.string.twitter_not_connected_dialog_message);

        builder.setNegativeButton(R.string.generic_no, this);
        builder.setPositiveButton(R.string.generic_yes, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int buttonId) {
        switch (buttonId) {
            case Dialog.BUTTON_NEGATIVE:
                // Same exception type as the inherited onCancel, so callers handle No and
                // back-press alike.
                dfd.reject(new DialogCanceledException());
                break;
            default:
                // open Login Dialog
                final Context appContext = getActivity().getApplicationContext();
                user.getSocialMediaServicesManager().connectToTwitter(getActivity()).done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        // Resolved with null because the result type is Void.
                        dfd.resolve(null);
                    }
                }).fail(new UIFailCallback<Exception>() {
                    @Override
                    public void fail(Exception exception) {
                        // A deliberate cancel in the connection flow shows no toast but still
                        // rejects the promise.
                        if (!(exception instanceof IntendedCancelException)){
                            Toast.makeText(appContext, R.string.twitter_connect_failure, Toast.LENGTH_SHORT).show();
                        }
                        dfd.reject(exception);
                    }
                });
                break;
        }
    }
}
