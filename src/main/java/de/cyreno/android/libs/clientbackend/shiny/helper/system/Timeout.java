/*
 * Cancels a given Future if it has not finished within the given number of milliseconds; the check
 * is scheduled as soon as an instance is built.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.system;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Timeout {

    /**
     * Shared by every instance, so at most three timeout checks run at the same moment.
     */
    private final static ScheduledExecutorService timeoutExecutor = Executors.newScheduledThreadPool(3);

    private final Future task;
    private final int timeout;

    public Timeout(Future task, int timeout) {
        this.task = task;
        this.timeout = timeout;
        setupTimeout();
    }

    private void setupTimeout() {
        timeoutExecutor.schedule(new Runnable() {

            @Override
            public void run() {
                if (!task.isDone()) {
                    // Passing true interrupts the task's thread if it is running.
                    task.cancel(true);
                }
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }
}
