/*
 * Holds the result of a range lookup: the cached child rows that were found and the sub-intervals
 * with no cached coverage that still need loading.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import com.activeandroid.Model;

import java.util.List;

import org.joda.time.Interval;

public interface StreamIntervalData<ChildModel extends Model>
{
    public List<Interval> getGaps();
    public List<ChildModel> getData();
}
