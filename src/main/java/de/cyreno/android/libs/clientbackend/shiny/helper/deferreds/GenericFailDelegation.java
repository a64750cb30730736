package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;
import org.jdeferred.multiple.OneReject;

/**
 * Delegates the fail reaction to some other deferred.
 *
 * A {@link OneReject} from a promise group is unwrapped to its actual reject value. F names the
 * reject type of the target; the callback stays raw, so it also fits a promise group.
 */
public class GenericFailDelegation<F> implements FailCallback {

    private Deferred dfd;

    public GenericFailDelegation(Deferred dfd) {
        this.dfd = dfd;
    }

    @Override
    public void onFail(Object result) {
        // A promise group rejects with a wrapper. Unwrapping means the target sees the same value
        // a single promise would have given, and the index of the failing promise is dropped.
        if (result instanceof OneReject) {
            OneReject reject = (OneReject) result;
            dfd.reject(reject.getReject());
        } else {
            // Any other value is passed on unchanged, null included.
            dfd.reject(result);
        }
    }
}
