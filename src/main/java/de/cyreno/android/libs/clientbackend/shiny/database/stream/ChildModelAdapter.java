/*
 * Supplies the cached child rows for a given time interval. AbstractStreamGroup calls it once for
 * each covered interval.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import com.activeandroid.Model;

import java.util.List;

import org.joda.time.Interval;

public interface ChildModelAdapter<ChildModel extends Model>
{
    List<ChildModel> getChildModels(Interval interval);
}
