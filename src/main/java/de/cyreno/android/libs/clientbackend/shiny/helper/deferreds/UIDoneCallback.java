/*
 * Hands a resolved value to the subclass's done method on the main thread, either through a
 * main-looper handler or through the bound activity.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.jdeferred.DoneCallback;

/**
 * Executes done code on the UI thread.
 */
public abstract class UIDoneCallback<T> implements DoneCallback<T> {

    private boolean isUnbound;
    private Activity context;

    public UIDoneCallback() {
        isUnbound = true;
    }

    public UIDoneCallback(Activity context) {
        this.context = context;
        isUnbound = false;
    }

    @Override
    public void onDone(final T t) {
        Runnable doneRunnable = new Runnable() {
            @Override
            public void run() {
                done(t);
            }
        };

        if (isUnbound) {
            // Posting always queues, so even when called from the main thread, done runs only
            // after the current message has finished.
            new Handler(Looper.getMainLooper()).post(doneRunnable);
        } else if (context != null && !context.isFinishing()) {
            context.runOnUiThread(doneRunnable);
        }
    }

    public abstract void done(final T t);
}
