/*
 * Moves a settled promise's outcome onto the main thread and hands its state, value and reason to
 * the subclass's always method.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

/**
 * Calls onAlways on the MainThread
 * @param <D> done type
 * @param <R> fail and reject type
 */
public abstract class UIAlwaysCallback<D, R> implements AlwaysCallback<D, R> {

    /**
     * True when built without an activity; then every call is posted to the main looper.
     */
    private boolean isUnbound;
    private Activity context;

    public UIAlwaysCallback() {
        isUnbound = true;
    }

    public UIAlwaysCallback(Activity context) {
        this.context = context;
        isUnbound = false;
    }

    @Override
    public void onAlways(final Promise.State state, final D d, final R r) {
        Runnable doneRunnable = new Runnable() {
            @Override
            public void run() {
                always(state, d, r);
            }
        };

        if (isUnbound) {
            new Handler(Looper.getMainLooper()).post(doneRunnable);
        } else if (context != null && !context.isFinishing()) {
            context.runOnUiThread(doneRunnable);
        }
    }

    protected abstract void always(Promise.State state, D d, R r);
}
