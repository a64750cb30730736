/*
 * Reads the interval records for a requested range and stores a newly loaded range as a record;
 * AbstractStreamGroup relies on both.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import java.util.List;

import org.joda.time.Interval;

public interface GroupModelAdapter<GroupModel extends AbstractDBIntervalModel>
{
    List<GroupModel> getGroupModels(Interval interval);
    void saveInterval(Interval interval);
}
