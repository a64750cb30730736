package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

/**
 * Forwards a reject value unchanged to another deferred, so it fails with the same cause.
 */
public class FailDelegation<T> implements FailCallback<T> {

    private Deferred<?, T, ?> dfd;

    public FailDelegation(Deferred<?, T, ?> dfd) {
        this.dfd = dfd;
    }

    @Override
    public void onFail(T e) {
        // Throws if dfd has already settled, so each target should be fed by only one source.
        dfd.reject(e);
    }
}
