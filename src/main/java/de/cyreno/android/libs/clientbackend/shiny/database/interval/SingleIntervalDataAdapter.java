/*
 * Supplies the id, epoch-millis time and text dump that SingleIntervalData stores for each item.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.interval;

public interface SingleIntervalDataAdapter {

	String getIntervalDataId();

	long getIntervalDataTime();

	String getIntervalDataDump();
}
