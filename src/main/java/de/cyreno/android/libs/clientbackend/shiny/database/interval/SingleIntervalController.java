/*
 * Persists, per intervalId, the time span already cached locally (pastEdge to recentEdge in epoch
 * millis) together with a validity checksum and an expiry; the items themselves are
 * SingleIntervalData rows that share the same intervalId string. Creating a controller saves it
 * and its first batch of items at once. Readers either page from a pivot time or ask for an
 * interval and get the stored items plus the missing sub-intervals to fetch; after fetching,
 * addIntervalData stores the new items and widens the span. A checksum mismatch, an expired entry
 * or a non-touching request leads to deletion of the controller and its items (on the pivot path,
 * only expiry does).
 */
package de.cyreno.android.libs.clientbackend.shiny.database.interval;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

@Table(name = "SingleIntervalController")
public final class SingleIntervalController extends Model {
	
	public static final String COL_INTERVAL_ID = "interval_id";
	public static final String COL_VALIDITY_CHECKSUM = "validity_checksum";
	private static final String COL_PAST_EDGE = "past_edge";
	private static final String COL_RECENT_EDGE = "recent_edge";
	private static final String COL_EXPIRY = "expiry";

	/**
	 * REPLACE on the unique id means saving a new controller with an existing intervalId
	 * overwrites the older row instead of failing.
	 */
	@Column(name = COL_INTERVAL_ID, unique = true, index = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String intervalId;
	@Column(name = COL_VALIDITY_CHECKSUM)
	public String validityChecksum;
	/**
	 * Absolute epoch millis, computed once from the TTL.
	 */
	@Column(name = COL_EXPIRY, index = true)
	public long expiry;
	@Column(name = COL_PAST_EDGE)
	public long pastEdge;
	@Column(name = COL_RECENT_EDGE)
	public long recentEdge;
	
	public SingleIntervalController() {
	}

	/**
	 * TTL is in milliseconds and is added to the current time; the constructor persists both the
	 * controller and its items, so no further save call is needed.
	 */
	public SingleIntervalController(String intervalId, Interval dataInterval, List<SingleIntervalDataAdapter> dataAdapters, String validityChecksum, long TTL) {
		this.intervalId = intervalId;
		this.validityChecksum = validityChecksum;
		this.expiry = DateTime.now().plus(TTL).getMillis();
		this.pastEdge = dataInterval.getStartMillis();
		this.recentEdge = dataInterval.getEndMillis();
		save();
		bulkSaveData(dataAdapters);
	}
	
	/**
	 * All inserts share one transaction: if any save throws, setTransactionSuccessful is skipped
	 * and endTransaction in finally rolls the batch back.
	 */
	private void bulkSaveData(List<SingleIntervalDataAdapter> dataAdapters) {
		ActiveAndroid.beginTransaction();
		try {
			for(SingleIntervalDataAdapter dataAdapter : dataAdapters) {
				new SingleIntervalData(this, dataAdapter).save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
	
	public static SingleIntervalController getController(String intervalId) {
		return new Select()
			.from(SingleIntervalController.class)
			.where(String.format("%s = ?", COL_INTERVAL_ID), intervalId)
			.executeSingle();
	}
	
	/**
	 * The pivot millis are formatted straight into the SQL text as a number; only intervalId is
	 * passed as a bound argument.
	 */
	private static final String PIVOT_WHERE_POSITIVE = SingleIntervalData.COL_TIME + " >= %s";
	private static final String PIVOT_WHERE_NEGATIVE = SingleIntervalData.COL_TIME + " <= %s";
	/**
	 * The sign of itemDelta picks the direction and its absolute value the page size: itemDelta
	 * -20 selects up to 20 items with time <= pivot, newest first, while +20 selects time >=
	 * pivot, oldest first. A zero delta takes the backward branch with a limit of 0.
	 */
	public static PivotDataResponse requestIntervalData(String intervalId, DateTime requestPivot, int itemDelta, String checksum) {
		PivotDataResponse response = new PivotDataResponse();
		response.data = new ArrayList<SingleIntervalData>();
		SingleIntervalController intervalController = getController(intervalId);

		// Valid means not expired, matching checksum, and the pivot inside the stored span.
		if (intervalController != null && intervalController.isValid(checksum, requestPivot)) {
			String pivotWhereClause = String.format((itemDelta > 0 ?
				PIVOT_WHERE_POSITIVE :
				PIVOT_WHERE_NEGATIVE
			), requestPivot.getMillis());
			response.data = new Select()
				.from(SingleIntervalData.class)
				.where(String.format(
					"%s = ? AND %s",
					SingleIntervalController.COL_INTERVAL_ID,
					pivotWhereClause
				), intervalId)
				.orderBy(SingleIntervalData.COL_TIME + (itemDelta > 0 ? " ASC" : " DESC"))
				.limit(Math.abs(itemDelta))
				.execute();

			response.intervalController = intervalController;
		} else {
			// The controller is returned even when the request was rejected, with an empty data
			// list, so the caller can still inspect or extend it.
			response.intervalController = intervalController;
			// On this path only an expired controller is deleted; a checksum mismatch or a pivot
			// outside the span leaves the stored data in place.
			if(intervalController != null && intervalController.isExpired()) {
				intervalController.deleteWithRelated();
			}
		}

		return response;
	}

	public static class PivotDataResponse {
		List<SingleIntervalData> data;
		SingleIntervalController intervalController;

		public List<SingleIntervalData> getData() {
			return data;
		}

		public SingleIntervalController getIntervalController() {
			return intervalController;
		}
	}

	public static IntervalDataResponse requestIntervalData(String intervalId, Interval requestInterval, String validityChecksum) {
		IntervalDataResponse response = new IntervalDataResponse();
		response.data                 = new ArrayList<SingleIntervalData>();
		response.missingIntervals     = new ArrayList<Interval>();
		SingleIntervalController intervalController = getController(intervalId);

		// Validity requires the stored span to overlap or touch the request, since isValid checks
		// for a null gap.
		if(intervalController != null && intervalController.isValid(validityChecksum, requestInterval)) {
			Interval controllerInterval   = intervalController.getInterval(),
			         dataQueryInterval    = new Interval(requestInterval);

			// Example: stored 100–200 and request 50–150 give a missing interval 50–100 and a
			// local query of 100–150.
			if (controllerInterval.getStart().isAfter(requestInterval.getStart())) {
				response.missingIntervals.add(new Interval(
						requestInterval.getStart(),
						controllerInterval.getStart()
				));
				dataQueryInterval = requestInterval.withStart(
						controllerInterval.getStart()
				);
			}
			
			// Example: stored 100–200 and request 200–300 touch, so the missing interval is
			// 200–300 and the local query 200–200 returns nothing.
			if(controllerInterval.getEnd().isBefore(requestInterval.getEnd())) {
				response.missingIntervals.add(new Interval(
						controllerInterval.getEnd(),
						requestInterval.getEnd()
				));
				dataQueryInterval = requestInterval.withEnd(
						controllerInterval.getEnd()
				);
			}
			
			if(controllerInterval.contains(requestInterval)) {
				dataQueryInterval = requestInterval;
			}

			// The condition is half-open, time >= start and time < end, matching Joda's interval
			// bounds.
			response.data = new Select()
				.from(SingleIntervalData.class)
				.where(String.format(
					"%s = ? AND %s >= %s AND %s < %s",
					SingleIntervalController.COL_INTERVAL_ID,
					SingleIntervalData.COL_TIME, dataQueryInterval.getStartMillis(),
					SingleIntervalData.COL_TIME, dataQueryInterval.getEndMillis()
				), intervalId)
				.orderBy(SingleIntervalData.COL_TIME + " " + "ASC")
				.execute();

			response.intervalController = intervalController;
		} else {
			// An absent or invalid controller makes the whole request missing, returns a null
			// controller, and drops any stale controller along with its items, so the caller
			// starts a fresh one.
			response.missingIntervals.add(requestInterval);
			response.intervalController = null;
			
			if(intervalController != null) {
				intervalController.deleteWithRelated();
			}
		}

		return response;
	}

	public static class IntervalDataResponse extends PivotDataResponse {
		List<Interval> missingIntervals;

		IntervalDataResponse() {
		}

		public List<Interval> getMissingIntervals() {
			return missingIntervals;
		}
	}

	/**
	 * Deletes the items first, then the controller row.
	 */
	private void deleteWithRelated() {
		SingleIntervalData.deleteRelated(this);
		delete();
	}
	
	private boolean isValid(String validityChecksum, Interval requestInterval) {
		// Joda's gap is null when the two intervals overlap or abut, so a request separated from
		// the stored span by empty time is rejected.
		return isValid(validityChecksum) && getInterval().gap(requestInterval) == null;
	}

	private boolean isValid(String checksum, DateTime requestPivot) {
		return isValid(checksum) && getInterval().contains(requestPivot);
	}
	private boolean isValid(String validityChecksum) {
		// The stored checksum must be non-null; a null argument compares unequal and makes the
		// controller invalid.
		return !isExpired() && this.validityChecksum.equals(validityChecksum);
	}

	public boolean isExpired() {
		return new DateTime(expiry).isBeforeNow();
	}
	
	public Interval getInterval() {
		return new Interval(pastEdge, recentEdge);
	}
	
	/**
	 * Saves the items, then moves each edge only outward to cover dataInterval, so the span
	 * becomes the outer hull of both, e.g. 100–200 plus 200–300 becomes 100–300. The row is saved
	 * only if an edge moved, and expiry is not refreshed.
	 */
	public void addIntervalData(Interval dataInterval, List<SingleIntervalDataAdapter> dataAdapters) {
		// assumes the new interval lies beside the current one
		Interval currentInterval = getInterval();
		boolean doProlong = false;
		bulkSaveData(dataAdapters);
		if(dataInterval.getStart().isBefore(currentInterval.getStart())) {
			pastEdge = dataInterval.getStartMillis();
			doProlong = true;
		}
		if(dataInterval.getEnd().isAfter(currentInterval.getEnd())) {
			recentEdge = dataInterval.getEndMillis();
			doProlong = true;
		}
		if (doProlong) {
			save();
		}
	}
	
}
