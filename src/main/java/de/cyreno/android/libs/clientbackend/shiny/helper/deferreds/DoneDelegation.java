/*
 * Done callback that passes the watched promise's resolved value, unchanged, to another deferred
 * and resolves it too.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

public class DoneDelegation<D> implements DoneCallback<D> {

    private Deferred<D, ?, ?> dfd;

    public DoneDelegation(Deferred<D, ?, ?> dfd) {
        this.dfd = dfd;
    }

    @Override
    public void onDone(D d) {
        dfd.resolve(d);
    }
}
