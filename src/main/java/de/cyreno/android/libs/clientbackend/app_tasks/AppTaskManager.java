package de.cyreno.android.libs.clientbackend.app_tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.AlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericFailDelegation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

/**
 * Prueft bei jedem App start gegen die Einträge in den Shared Preferences
 * ob die App gerade zum ersten Mal nach einer Aktualisierung gestartet wurde und
 * führt dann die passenden der gegebenen Tasks aus.
 */
public class AppTaskManager {

    // //////////////////////////////////////////////////////////////////////////
    //
    // nested classes
    //

    public enum APP_TASK_TYPE {
        /**
         * These values are TreeMap keys in executeTasks, so declaration order is execution order.
         * Each type holds its tasks in the given order. A task that matches several annotations is
         * stored under several keys and runs once per key.
         */
        VERSION_MIGRATION,
        APP_STARTS,
        VERSION_STARTS,
        GENERIC
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // constants
    //

    /**
     * Value that indicates that certain task-execution annotation values are not specified.
     */
    public static final int UNSPECIFIED_VALUE = -1;

    /**
     * Key for the last known app version.
     */
    private static final String PREFKEY_LAST_VERSION = "last_version";

    /**
     * Key for the last recorded app-starts.
     */
    private static final String PREFKEY_LAST_APPSTARTS = "last_appstarts";

    /**
     * Key for the number of times the last app version was used.
     */
    private static final String PREFKEY_LAST_VERSION_APPSTARTS = "last_version_appstarts";

    /**
     * Key for the current app version.
     */
    private static final String PREFKEY_CURRENT_VERSION = "current_version";

    /**
     * Key for the currently recorded total app-starts.
     */
    private static final String PREFKEY_CURRENT_APPSTARTS = "current_appstarts";

    /**
     * Key for the number of times the current app version was run.
     */
    private static final String PREFKEY_CURRENT_VERSION_APPSTARTS = "current_version_appstarts";

    /**
     * Name of the app statistics file.
     */
    private static final String APP_STATISTICS_FILE = "app_statistics";

    // //////////////////////////////////////////////////////////////////////////
    //
    // members
    //

    /**
     * Application context instance.
     */
    private Context context = null;

    /**
     * Whether the startup has already been run.
     */
    private static volatile boolean didStartup = false;

    /**
     * Promise of the startup that is running or has run in this process.
     */
    private static Promise<AppStatistics, Exception, Void> startupPromise = null;

    /**
     * Needs a context for SharedPreferences and versionCode
     */
    public AppTaskManager(final Context ctx) {
        // Only the application context is kept, because it is used from background threads after
        // the caller may be gone.
        this.context = ctx.getApplicationContext();
    }

    // //////////////////////////////////////////////////////////////////////////
    // **************************************************************************
    //
    // protected instance methods
    //

    /**
     * Updates version information and version tracking counters.
     */
    @SuppressWarnings("unchecked")
    private Promise<AppStatistics, Exception, Void> startup() {
        final Deferred<AppStatistics, Exception, Void> startupDeferred = new DeferredObject<>();

        // Preferences and package lookups run off the main thread. The promise settles on the
        // worker thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                SharedPreferences prefs = AppTaskManager.this.context.getSharedPreferences(APP_STATISTICS_FILE, Context.MODE_PRIVATE);
                AppStatistics stats = new AppStatistics();

                // fetch the last run's version
                stats.setLastAppVersion(prefs.getInt(PREFKEY_CURRENT_VERSION, AppStatistics.UNKNOWN_VALUE));
                // The previous run's CURRENT_* keys become this run's "last" values. The stored
                // LAST_* keys are not read here.
                stats.setLastAppStarts(prefs.getInt(PREFKEY_CURRENT_APPSTARTS, AppStatistics.UNKNOWN_VALUE));
                stats.setLastAppVersionStarts(prefs.getInt(PREFKEY_CURRENT_VERSION_APPSTARTS, AppStatistics.UNKNOWN_VALUE));

                // get the current version
                try {
                    PackageInfo pInfo = AppTaskManager.this.context.getPackageManager().getPackageInfo(AppTaskManager.this.context.getPackageName(), 0);
                    stats.setCurrentAppVersion(pInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    // Nothing is stored and didStartup stays false, so the next getAppStatistics
                    // call runs startup again.
                    startupDeferred.reject(e);
                    return null;
                }

                // divine the total number of app-starts
                if (stats.getLastAppStarts() == AppStatistics.UNKNOWN_VALUE) {
                    // if no starts were recorded, set the current starts to 1
                    stats.setCurrentAppStarts(1);
                } else {
                    // increment the number of recorded starts
                    stats.setCurrentAppStarts(stats.getLastAppStarts() + 1);
                }

                // check if a new version was detected
                // if yes, reset last known version's starts counter and set the current counter to 1
                if (stats.didVersionChange()) {
                    // Example: stored version 5 with 7 version starts, now at version 6. This
                    // gives last version 5, last version starts 0 and current version starts 1,
                    // while total starts go from 12 to 13.
                    stats.setLastAppVersionStarts(0);
                    stats.setCurrentAppVersionStarts(1);
                } else {
                    // check if there was no stored version
                    if (stats.getLastAppVersionStarts() == AppStatistics.UNKNOWN_VALUE) {
                        // set current version starts to 1
                        stats.setCurrentAppVersionStarts(1);
                    } else {
                        // otherwise just increment current version starts
                        stats.setCurrentAppVersionStarts(stats.getLastAppVersionStarts() + 1);
                    }
                }

                // store all the information to prefs
                prefs.edit()
                        .putInt(PREFKEY_LAST_VERSION, stats.getLastAppVersion())
                        .putInt(PREFKEY_LAST_APPSTARTS, stats.getLastAppStarts())
                        .putInt(PREFKEY_LAST_VERSION_APPSTARTS, stats.getLastAppVersionStarts())
                        .putInt(PREFKEY_CURRENT_VERSION, stats.getCurrentAppVersion())
                        .putInt(PREFKEY_CURRENT_APPSTARTS, stats.getCurrentAppStarts())
                        .putInt(PREFKEY_CURRENT_VERSION_APPSTARTS, stats.getCurrentAppVersionStarts())
                        .apply();

                // The flag is set before resolving, so a done callback that calls getAppStatistics
                // reads stored values instead of counting another start.
                didStartup = true;
                startupDeferred.resolve(stats);

                return null;
            }
        }.execute();

        return startupDeferred.promise();
    }

    /**
     * Fetches app statistics before or after the startup.
     *
     * @return promise that resolves with app statistics
     */
    public Promise<AppStatistics, Exception, Void> getAppStatistics() {
        // didStartup is static and shared by all instances. Only the first successful call in the
        // process counts a start; later calls just read the stored values.
        synchronized (AppTaskManager.class) {
        if (!didStartup) {
            // Only a startup still running is shared. A failed one, or a settled one while
            // didStartup is false again, is run anew.
            if (startupPromise == null || !startupPromise.isPending()) {
                startupPromise = this.startup();
            }
            return startupPromise;
        } else {
            final Deferred<AppStatistics, Exception, Void> statisticsDeferred = new DeferredObject<>();

            // run on a worker thread to not block the main thread with preferences access
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    SharedPreferences prefs = AppTaskManager.this.context.getSharedPreferences(APP_STATISTICS_FILE, Context.MODE_PRIVATE);
                    AppStatistics stats = new AppStatistics();

                    // These are plain reads of the stored keys with no counting. Any key never
                    // written comes back as -1.
                    stats.setCurrentAppVersion(prefs.getInt(PREFKEY_CURRENT_VERSION, AppStatistics.UNKNOWN_VALUE));
                    stats.setCurrentAppStarts(prefs.getInt(PREFKEY_CURRENT_APPSTARTS, AppStatistics.UNKNOWN_VALUE));
                    stats.setCurrentAppVersionStarts(prefs.getInt(PREFKEY_CURRENT_VERSION_APPSTARTS, AppStatistics.UNKNOWN_VALUE));

                    stats.setLastAppVersion(prefs.getInt(PREFKEY_LAST_VERSION, AppStatistics.UNKNOWN_VALUE));
                    stats.setLastAppStarts(prefs.getInt(PREFKEY_LAST_APPSTARTS, AppStatistics.UNKNOWN_VALUE));
                    stats.setLastAppVersionStarts(prefs.getInt(PREFKEY_LAST_VERSION_APPSTARTS, AppStatistics.UNKNOWN_VALUE));

                    statisticsDeferred.resolve(stats);

                    return null;
                }
            }.execute();

            return statisticsDeferred.promise();
        }
        }
    }

    /**
     * Executes all of the {@link AppTask} tasks that were passed with the call
     * that match the current app state (run).
     *
     * @return promise that resolves when all tasks completed execution
     */
    public Promise executeTasks(final AppTask... tasks) {
        // prepare the deferreds
        final Deferred masterDeferred = new DeferredObject();

        // get the appstatistics
        this.getAppStatistics().done(new DoneCallback<AppStatistics>() {
            @Override
            public void onDone(AppStatistics statistics) {
                // now determine all AppTasks to execute from the given tasks and their annotations
                final Map<APP_TASK_TYPE, List<AppTask>> tasksToExecute = new TreeMap<>();
                for (APP_TASK_TYPE type : APP_TASK_TYPE.values()) {
                    tasksToExecute.put(type, new ArrayList<AppTask>());
                }

                // run through all given tasks and qualify to see
                // if a task was reached by the current app runs and schedule it for execution
                for (AppTask task : tasks) {
                    // getAnnotation uses the runtime class. These annotations are not marked
                    // @Inherited, so annotations on a superclass are not found.
                    Class<? extends AppTask> taskClass = task.getClass();

                    AppVersion versionMigration    = taskClass.getAnnotation(AppVersion.class);
                    AppStarts appStarts            = taskClass.getAnnotation(AppStarts.class);
                    AppVersionStarts versionStarts = taskClass.getAnnotation(AppVersionStarts.class);

                    // if no annotation is specified, just execute once
                    if (versionMigration == null && appStarts == null && versionStarts == null) {
                        tasksToExecute.get(APP_TASK_TYPE.GENERIC).add(task);
                    } else {
                        // check if we need to run VersionMigrations this time around
                        if (statistics.didVersionChange() && versionMigration != null) {
                            // result = min <= current && max >= current
                            int migrationMin = (versionMigration.min() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MIN_VALUE : versionMigration.min();
                            // -1 becomes an open bound, so -1 cannot be used as a real bound.
                            // Example: min -1 and max 3 give MIN_VALUE..3, which matches current
                            // version 2.
                            int migrationMax = (versionMigration.max() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MAX_VALUE : versionMigration.max();

                            if (migrationMin <= statistics.getCurrentAppVersion() && migrationMax >= statistics.getCurrentAppVersion()) {
                                tasksToExecute.get(APP_TASK_TYPE.VERSION_MIGRATION).add(task);
                            }
                        }

                        // check if we want to try executing this time as well
                        if (appStarts != null) {
                            // look at the small print
                            int totalAppstartsMin = (appStarts.min() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MIN_VALUE : appStarts.min();
                            int totalAppstartsMax = (appStarts.max() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MAX_VALUE : appStarts.max();

                            // if the current statistics fall between the task's min/max boundaries
                            if (totalAppstartsMin <= statistics.getCurrentAppStarts() && totalAppstartsMax >= statistics.getCurrentAppStarts()) {
                                // put it in the queue
                                tasksToExecute.get(APP_TASK_TYPE.APP_STARTS).add(task);
                            }
                        }

                        // check if we should try executing this task as well
                        if (versionStarts != null) {
                            int appStartsMin = (versionStarts.min() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MIN_VALUE : versionStarts.min();
                            int appStartsMax = (versionStarts.max() == AppTaskManager.UNSPECIFIED_VALUE) ? Integer.MAX_VALUE : versionStarts.max();

                            // Example: min 1 and max 2 match the first two starts after each
                            // version change.
                            if (appStartsMin <= statistics.getCurrentAppVersionStarts() && appStartsMax >= statistics.getCurrentAppVersionStarts()) {
                                tasksToExecute.get(APP_TASK_TYPE.VERSION_STARTS).add(task);
                            }
                        }
                    }
                }

                // create a runnable that will iterate through all tasks to execute and run all of them
                Runnable executionRunner = new Runnable() {
                    @Override
                    public void run() {
                        // Tasks run one after another on a single thread, in APP_TASK_TYPE order.
                        // A task that throws stops the tasks after it.
                        for (List<AppTask> typeTasks : tasksToExecute.values()) {
                            for (AppTask task : typeTasks) {
                                task.execute(statistics, AppTaskManager.this.context);
                            }
                        }
                    }
                };

                // run the tasks on a single background thread
                final ExecutorService pool = Executors.newSingleThreadExecutor();

                // The Future completes once the loop ends, normally or by exception, and the
                // deferred manager settles masterDeferred from it either way.
                Future executionResults = pool.submit(executionRunner);
                pool.shutdown();

                // settle the master deferred once the execution has finished
                new DefaultDeferredManager().when(executionResults).always(new AlwaysDelegation(masterDeferred));
            }
        })
        .fail(new GenericFailDelegation(masterDeferred));

        // If reading the statistics fails, the failure reaches masterDeferred through
        // GenericFailDelegation, and no task runs.
        return masterDeferred.promise();
    }
}
