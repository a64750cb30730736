/*
 * Raw-typed twin of the typed always delegation. It copies a resolved value or a reject value of
 * any type onto the target deferred, so it fits promises whose types differ.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;

/**
 * Delegates the resolved or rejected outcome to some other deferred.
 */
public class GenericAlwaysDelegation implements AlwaysCallback {

    private Deferred deferred;

    public GenericAlwaysDelegation(Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onAlways(Promise.State state, Object d, Object r) {
        // onAlways only runs once the promise has settled, so these two cases cover every call.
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
