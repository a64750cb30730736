/*
 * Mirrors a settled promise onto another deferred. A resolved value resolves the target, and a
 * rejection rejects it with the same exception.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;

public class AlwaysDelegation<D> implements AlwaysCallback<D, Exception> {

    private Deferred<D, Exception, ?> deferred;

    public AlwaysDelegation(Deferred<D, Exception, ?> deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onAlways(Promise.State state, D d, Exception r) {
        switch (state) {
            case RESOLVED:
                deferred.resolve(d);
                break;
            case REJECTED:
                deferred.reject(r);
                break;
        }
    }
}
