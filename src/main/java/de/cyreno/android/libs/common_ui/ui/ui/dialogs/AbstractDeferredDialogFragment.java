/*
 * Dialog fragment base that pairs each instance with a jdeferred Deferred. showWithPromise shows
 * the dialog and returns that Deferred's promise. Cancelling the dialog rejects the promise with
 * DialogCanceledException, and subclasses resolve or reject dfd from their own button handling.
 */
package de.cyreno.android.libs.common_ui.ui.ui.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class AbstractDeferredDialogFragment<T> extends DialogFragment {

    protected Deferred<T, Exception, Void> dfd = new DeferredObject<>();

    @Override
    public void onCancel(DialogInterface dialog) {
        dfd.reject(new DialogCanceledException());
        super.onCancel(dialog);
    }

    public Promise<T, Exception, Void> showWithPromise(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
        return dfd.promise();
    }

}
