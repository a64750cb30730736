package de.cyreno.android.libs.clientbackend.app_tasks;

import android.content.Context;

/**
 * A task is selected by the AppVersion, AppStarts and AppVersionStarts annotations on its class. A
 * task with none of these runs on every executeTasks call.
 */
public interface AppTask {

    /**
     * Executes this task. The given app statistics are guaranteed to reflect
     * the state described by this task's annotations.
     * <p>
     * <i>Note:</i> This task should abstain from queuing additional tasks to prevent confusing and
     * inconsistent versioning/task execution states.
     *
     * @param statistics            statistics object matching the current execution
     * @param applicationContext    application context that can be used by the task
     */
    void execute(final AppStatistics statistics, final Context applicationContext);
}
