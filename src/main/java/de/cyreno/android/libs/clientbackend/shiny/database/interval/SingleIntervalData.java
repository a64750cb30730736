/*
 * Stores one cached item as an ActiveAndroid row: its owning intervalId, a unique data id, an
 * epoch-millis time and a text dump, all copied from a SingleIntervalDataAdapter.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.interval;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

@Table(name = "SingleIntervalData")
public final class SingleIntervalData extends Model {

	public static final String COL_TIME = "time";
	private static final String COL_DATA_ID = "data_id";
	private static final String COL_DUMP = "dump";
	
	/**
	 * Uses the controller's column name, so the same constant builds the where clauses on both
	 * tables; the link is the id string, not a foreign key.
	 */
	@Column(name = SingleIntervalController.COL_INTERVAL_ID, index = true)
	public String intervalId;
	/**
	 * REPLACE makes a second save of the same data id overwrite the earlier row, even one filed
	 * under a different intervalId.
	 */
	@Column(name = COL_DATA_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String dataId;
	/**
	 * Indexed because the range and pivot queries filter and sort on it.
	 */
	@Column(name = COL_TIME, index = true)
	public long time;
	@Column(name = COL_DUMP)
	public String dump;

	public SingleIntervalData() {
	}

	public SingleIntervalData(SingleIntervalController intervalController, SingleIntervalDataAdapter dataAdapter) {
		this.intervalId = intervalController.intervalId;
		this.dataId = dataAdapter.getIntervalDataId();
		this.time = dataAdapter.getIntervalDataTime();
		this.dump = dataAdapter.getIntervalDataDump();
	}
	
	/**
	 * Removes every item row whose intervalId equals the controller's.
	 */
	public static void deleteRelated(SingleIntervalController intervalController) {
		new Delete().from(SingleIntervalData.class).where(
				String.format("%s = ?",
				SingleIntervalController.COL_INTERVAL_ID
		), intervalController.intervalId).execute();
	}
}
