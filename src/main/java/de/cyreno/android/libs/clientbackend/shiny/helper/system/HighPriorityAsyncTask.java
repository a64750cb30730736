package de.cyreno.android.libs.clientbackend.shiny.helper.system;

import android.os.AsyncTask;

/**
 * An implementation of {@link AsyncTask} that sets the {@link Thread} priority to 9 before running the work.
 */
public abstract class HighPriorityAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(final Params... params) {
        // Runs on the worker thread, so the change affects that thread and not the caller.
        android.os.Process.setThreadPriority(9);
        return inBackground(params);
    }

    protected abstract Result inBackground(final Params... params);
}
