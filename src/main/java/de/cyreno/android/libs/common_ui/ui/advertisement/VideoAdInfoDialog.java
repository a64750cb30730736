/*
 * Shows a one-time, non-cancelable info dialog about video ads. showIfNecessary reads a
 * shared-preferences flag in an AsyncTask background step, then shows the dialog in onPostExecute
 * only if the flag is unset. The flag is set only after show succeeds. The returned promise
 * resolves true when the dialog was shown and false when it had been shown before. It rejects if
 * showing throws; the flag then stays unset, so a later call tries again.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import de.cyreno.android.libs.common_ui.R;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class VideoAdInfoDialog extends DialogFragment {

    /**
     * Preference key whose true value means the dialog has already been shown once.
     */
    private static final String PREFKEY_VIDEO_AD_DIALOG_SHOWN = "video_ad_dialog_shown";

    public static Promise<Boolean, Exception, Void> showIfNecessary(final Context context, final FragmentManager fragmentManager) {
        final Deferred<Boolean, Exception, Void> dfd = new DeferredObject<>();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A missing key reads as false, so on first use the dialog is shown.
                return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFKEY_VIDEO_AD_DIALOG_SHOWN, false);
            }

            @Override
            protected void onPostExecute(Boolean dialogShown) {
                if (!dialogShown) {
                    try {
                        final VideoAdInfoDialog videoAdInfoDialog = new VideoAdInfoDialog();

                        // The fragment is added under this tag in the given manager.
                        videoAdInfoDialog.show(fragmentManager, "video_ad_info_dialog");
                    } catch (Exception e) {
                        dfd.reject(e);

                        return;
                    }

                    // apply writes asynchronously. The flag is set only on this path, after show
                    // returned without an exception.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFKEY_VIDEO_AD_DIALOG_SHOWN, true).apply();

                    dfd.resolve(true);
                }
                else
                {
                    dfd.resolve(false);
                }
            }
        }.execute();

        return dfd.promise();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The message resource is formatted with the app name as its argument.
        builder.setMessage(activity.getResources().getString(R.string.video_ad_info_dialog_text, activity.getResources().getString(R.string.app_name)))
        .setCancelable(false)
        .setPositiveButton(R.string.video_ad_info_dialog_confirmation, new DialogInterface.OnClickListener() {
            // No action here; pressing the button only dismisses the dialog.
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // For a DialogFragment the fragment's own cancelable flag controls back-press and
        // outside-touch dismissal; the builder's flag alone does not.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
