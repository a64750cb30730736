/*
 * Hands a reject value to the subclass's fail method on the main thread. onFail is final, so
 * subclasses only supply fail.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.jdeferred.FailCallback;

public abstract class UIFailCallback<T> implements FailCallback<T> {

    private boolean isUnbound;
    private Activity context;

    /**
     * No-activity form: every failure is posted to the main looper.
     */
    public UIFailCallback() {
        isUnbound = true;
    }

    public UIFailCallback(Activity context) {
        this.context = context;
        isUnbound = false;
    }

    public abstract void fail(final T t);

    @Override
    public final void onFail(final T t) {
        Runnable failRunnable = new Runnable() {
            @Override
            public void run() {
                fail(t);
            }
        };

        if (isUnbound) {
            new Handler(Looper.getMainLooper()).post(failRunnable);
        } else if (context != null && !context.isFinishing()) {
            // Skipped entirely when the activity is null or already finishing, so no fail call
            // reaches a closing screen.
            context.runOnUiThread(failRunnable);
        }
    }
}
