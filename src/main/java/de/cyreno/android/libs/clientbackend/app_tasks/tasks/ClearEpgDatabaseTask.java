/*
 * An app task that empties five ActiveAndroid tables: broadcasts, channels, channel broadcast
 * intervals, and the two single-interval tables. Its arguments are ignored.
 */
package de.cyreno.android.libs.clientbackend.app_tasks.tasks;

import android.content.Context;

import com.activeandroid.query.Delete;

import de.cyreno.android.libs.clientbackend.app_tasks.AppStatistics;
import de.cyreno.android.libs.clientbackend.app_tasks.AppTask;
import de.cyreno.android.libs.clientbackend.app_tasks.AppVersion;
import de.cyreno.android.libs.clientbackend.shiny.database.interval.SingleIntervalController;
import de.cyreno.android.libs.clientbackend.shiny.database.interval.SingleIntervalData;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.impl.DBChannelBroadcastsIntervalModel;

@AppVersion
public class ClearEpgDatabaseTask implements AppTask {

    @Override
    public void execute(final AppStatistics old_appstats, final Context appcontext) {
        // Clear EPG tables
        new Delete().from(DBBroadcastModel.class).execute();
        // Each delete runs as its own statement, and no transaction wraps them here. If a later
        // delete fails, the tables cleared before it stay empty.
        new Delete().from(DBChannelModel.class).execute();
        new Delete().from(DBChannelBroadcastsIntervalModel.class).execute();
        new Delete().from(SingleIntervalData.class).execute();
        new Delete().from(SingleIntervalController.class).execute();
    }
}
