/*
 * An app task that, when executed, asks the shared cache controller to clear all its caches. It
 * ignores both the previous app statistics and the context it is given.
 */
package de.cyreno.android.libs.clientbackend.app_tasks.tasks;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.app_tasks.AppStatistics;
import de.cyreno.android.libs.clientbackend.app_tasks.AppTask;
import de.cyreno.android.libs.clientbackend.app_tasks.AppVersion;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;

@AppVersion
public class ClearCacheTask implements AppTask {

    @Override
    public void execute(final AppStatistics old_appstats, final Context appcontext) {
        CacheController.getInstance().clearCaches();
    }
}
