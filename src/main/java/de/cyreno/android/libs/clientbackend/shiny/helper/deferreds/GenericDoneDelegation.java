/*
 * Resolves the target deferred with whatever value the watched promise resolved with. The raw
 * target accepts any type, so D only labels the callback.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

/**
 * Delegates the done reaction to some other deferred.
 */
public class GenericDoneDelegation<D> implements DoneCallback<D> {

    private Deferred dfd;

    public GenericDoneDelegation(Deferred dfd) {
        this.dfd = dfd;
    }

    @Override
    public void onDone(Object result) {
        dfd.resolve(result);
    }
}
