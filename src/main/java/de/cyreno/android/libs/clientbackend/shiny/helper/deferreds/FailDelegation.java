package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

/**
 * Forwards a reject value unchanged to another deferred, so it fails with the same cause. T is a
 * label the call site chooses (mostly the done type of the watched promise) and is not used.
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
