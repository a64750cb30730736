/*
 * Answers time-range requests from a local cache made of interval records, which mark ranges
 * already loaded, and child rows, which hold the loaded items. getIntervalData deletes expired
 * interval records and merges ones that touch or overlap. It then fetches child rows for the
 * covered parts of the target and reports the uncovered parts as gaps. saveIntervalData stores the
 * children loaded for a gap and records that gap as covered. Both methods are synchronized on the
 * instance.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import com.activeandroid.ActiveAndroid;

import de.cyreno.android.libs.clientbackend.shiny.database.models.AbstractCFEntityModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.impl.DefaultStreamIntervalData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

public abstract class AbstractStreamGroup
        <GroupModel extends AbstractDBIntervalModel,ChildModel extends AbstractCFEntityModel>
        implements StreamGroup<GroupModel,ChildModel>
{

    private GroupModelAdapter<GroupModel> groupModelAdapter;
    private ChildModelAdapter<ChildModel> childModelAdapter;



    protected AbstractStreamGroup(GroupModelAdapter<GroupModel> groupModelAdapter, ChildModelAdapter<ChildModel> childModelAdapter)
    {
        this.childModelAdapter = childModelAdapter;
        this.groupModelAdapter = groupModelAdapter;
    }

    @Override
    public synchronized StreamIntervalData<ChildModel> getIntervalData(Interval targetInterval)
    {
        List<Interval>      gaps = new ArrayList<Interval>();
        List<ChildModel>    childModels;

        List<GroupModel> intervalModels = groupModelAdapter.getGroupModels(targetInterval);
        StreamIntervalData<ChildModel> retData;

        // With no records, nothing is cached for the range, so the whole target is one gap and the
        // data list is empty.
        if(intervalModels.size() == 0) {
            gaps.add(targetInterval);
            childModels = new ArrayList<ChildModel>();
            retData = new DefaultStreamIntervalData<ChildModel>(childModels,gaps);
        } else {
            boolean deleted = false;
            //DELETE Expired Calls from DB and check again
            try {
                // Expired records are deleted in one transaction. If any were deleted, the method
                // calls itself to query again; each such pass removes at least one record, so the
                // recursion is bounded by the record count.
                ActiveAndroid.beginTransaction();
                for(GroupModel intervalModel: intervalModels) {
                    if(!intervalModel.isValid()) {
                        intervalModel.delete();
                        deleted = true;
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if(deleted) {
                return getIntervalData(targetInterval);
            } else {
                //Prepare refactoring of Intervals
                List<Interval>        intervalsToFetchFromDB = new ArrayList<Interval>();
                Interval    highInterval = null;
                Interval    lowInterval;

                // A single valid record is used as it is, without merging.
                if(intervalModels.size() == 1) {
                    lowInterval = intervalModels.get(0).getInterval();
                    intervalsToFetchFromDB.add(lowInterval);
                } else {
                    GroupModel currentLowIntervalModel,currentHighIntervalModel;
                    currentLowIntervalModel = intervalModels.get(0);
                    currentHighIntervalModel = null;
                    lowInterval = currentLowIntervalModel.getInterval();


                    try {
                        ActiveAndroid.beginTransaction();
                        // Example: for records [0,10), [10,20) and [25,30), the first two abut and
                        // are merged into [0,20) on the first record while the second is deleted.
                        // Then [20,25) becomes a gap, [0,20) is queued, and [25,30) becomes the
                        // new low interval.
                        for(int i = 1 ; i < intervalModels.size(); i++) {
                            currentHighIntervalModel = intervalModels.get(i);
                            highInterval = currentHighIntervalModel.getInterval();
                            if(!lowInterval.abuts(highInterval) && !lowInterval.overlaps(highInterval) ) {
                                gaps.add(lowInterval.gap(highInterval));
                                intervalsToFetchFromDB.add(lowInterval);
                                lowInterval = highInterval;
                                currentLowIntervalModel = currentHighIntervalModel;
                            } else {
                                lowInterval = lowInterval.withEndMillis(Math.max(lowInterval.getEndMillis(), highInterval.getEndMillis()));
                                // The merged record keeps the older timestamp, so it expires as
                                // soon as its earliest part would.
                                currentLowIntervalModel.lastUpdated =  Math.min(currentLowIntervalModel.lastUpdated, currentHighIntervalModel.lastUpdated);
                                currentLowIntervalModel.setInterval(lowInterval);
                                currentLowIntervalModel.save();
                                currentHighIntervalModel.delete();
                            }

                        }
                        // If every record merged into one, nothing has been queued yet, so the
                        // merged interval is queued here.
                        if(intervalsToFetchFromDB.isEmpty()) {
                            intervalsToFetchFromDB.add(lowInterval);
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                    // The final low interval is queued unless the last queued interval already
                    // contains it. This covers the case where a gap was found, while avoiding a
                    // duplicate when everything merged.
                    if(highInterval != null && !intervalsToFetchFromDB.get(intervalsToFetchFromDB.size()-1).contains(lowInterval)) {
                        intervalsToFetchFromDB.add(lowInterval);
                    }
                }

                //Get Childmodels

                Interval lowestFetchInterval,highestFetchInterval;
                lowestFetchInterval = intervalsToFetchFromDB.get(0);
                highestFetchInterval = intervalsToFetchFromDB.get(intervalsToFetchFromDB.size()-1);

                // Example: for target [5,40) and fetch intervals [0,20) and [25,30), the first
                // becomes [5,20). Because 40 is greater than 30, [30,40) is added as a gap. Edge
                // gaps are appended after the inner gaps, so the gap list is not sorted.
                if(targetInterval.getStartMillis() < lowestFetchInterval.getStartMillis()){
                    gaps.add(targetInterval.withEnd(lowestFetchInterval.getStart()));
                } else if (targetInterval.getStartMillis() > lowestFetchInterval.getStartMillis()) {
                    intervalsToFetchFromDB.remove(0);
                    intervalsToFetchFromDB.add(0,lowestFetchInterval.withStart(targetInterval.getStart()));

                }
                highestFetchInterval = intervalsToFetchFromDB.get(intervalsToFetchFromDB.size()-1);

                if(targetInterval.getEndMillis() > highestFetchInterval.getEndMillis()){
                    gaps.add(targetInterval.withStart(highestFetchInterval.getEnd()));
                } else {
                    // When the end of the target is at or before the last interval's end, that
                    // interval is clipped to end where the target ends.
                    intervalsToFetchFromDB.remove(highestFetchInterval);
                    intervalsToFetchFromDB.add(highestFetchInterval.withEnd(targetInterval.getEnd()));
                }

                childModels = new ArrayList<ChildModel>();

                // Child rows are fetched separately for each covered interval and appended in
                // order.
                for(Interval interval: intervalsToFetchFromDB){
                    List<ChildModel> overLappingData;
                    overLappingData = childModelAdapter.getChildModels(interval);
                    childModels.addAll(overLappingData);
                }
                retData = new DefaultStreamIntervalData<ChildModel>(childModels,gaps);
            }
        }
        return retData;
    }

    /**
     * Each child is saved through its own saveOrUpdate call, and no transaction is opened here.
     * The gap is recorded afterwards, and the next read merges it with neighbouring records.
     */
    @Override
    public synchronized void saveIntervalData(Interval gap, List<ChildModel> childModels)
    {
        for(ChildModel childModel: childModels) {
            childModel.saveOrUpdate();
        }

        groupModelAdapter.saveInterval(gap);
    }

}
