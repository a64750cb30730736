package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

/**
 * Forwards a reject value unchanged to another deferred, so it fails with the same cause. T names
 * the done type of the promise it is attached to and is not used otherwise.
 */
public class FailDelegation<T> implements FailCallback<Exception> {

    private Deferred<?, Exception, ?> dfd;

    public FailDelegation(Deferred<?, Exception, ?> dfd) {
        this.dfd = dfd;
    }

    @Override
    public void onFail(Exception e) {
        // Throws if dfd has already settled, so each target should be fed by only one source.
        dfd.reject(e);
    }
}
