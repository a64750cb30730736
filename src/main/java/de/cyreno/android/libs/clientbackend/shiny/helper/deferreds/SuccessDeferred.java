package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.impl.DeferredObject;

/**
 * Just like a Deferred, but with <rejection dataType=java.lang.Exception> and no <progress>
 */
public class SuccessDeferred<D> extends DeferredObject<D, Exception, Void> implements SuccessPromise<D> {
    /**
     * Returns the deferred itself, typed as SuccessPromise, so callers keep the Exception reject
     * type without casts.
     */
    @Override
    public SuccessPromise<D> promise() {
        return this;
    }
}
