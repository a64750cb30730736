/*
 * Defines a time-range cache. A read returns cached children plus the uncovered gaps, and a write
 * stores the children loaded for a gap and marks that gap as covered.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import com.activeandroid.Model;

import java.util.List;

import org.joda.time.Interval;

public interface StreamGroup<IntervalModel extends AbstractDBIntervalModel,ChildModel extends Model>
{
    StreamIntervalData<ChildModel> getIntervalData(Interval targetInterval);
    void saveIntervalData(Interval gap, List<ChildModel> newModels);
}
