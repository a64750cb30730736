package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

/**
 * The Deferred class <code>"Deferred&lt;java.lang.Void, java.lang.Exception, java.lang.Void&gt;"</code> is long and inflexible at times.
 * Use only <code>"SimpleDeferred"</code> to verbosely indicate that success and failure are exceptional (and not really
 * needing more messaging data than what the java exception offers) and you don't need updates about the state of the op.
 */
public class SimpleDeferred extends DeferredObject<Void, Exception, Void> {

    /**
     * Void has no value, so resolving with null is the only way to settle; callers need not write
     * resolve(null).
     */
    public Deferred<Void, Exception, Void> resolve() {
        return super.resolve(null);
    }
}
