/*
 * Records a time range, as start and end milliseconds, that has already been loaded, together with
 * when the record was written. Subclasses supply a time-to-live after which the record counts as
 * expired.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import org.joda.time.Interval;

public abstract class AbstractDBIntervalModel extends Model
{

    public static final String COL_LAST_UPDATED= "LastUpdated";
    public static final String COL_LOW_EDGE    = "LeftEdge";
    public static final String COL_HIGH_EDGE   = "RightEdge";

    @Column(name =COL_HIGH_EDGE, index = true )
    public long  highEdge;

    @Column(name =COL_LOW_EDGE, index = true )
    public long     lowEdge;

    @Column(name =COL_LAST_UPDATED)
    public long lastUpdated;

    public AbstractDBIntervalModel()
    {
        super();
    }

    public AbstractDBIntervalModel(Interval interval)
    {
        super();
        setInterval(interval);
        lastUpdated = System.currentTimeMillis();
    }

    public Interval getInterval()
    {
        // Joda rejects an interval whose end is before its start, so highEdge must not be below
        // lowEdge.
        return new Interval(lowEdge,highEdge);
    }

    /**
     * Example: with lastUpdated 1000 and a TTL of 500, the record is valid only while the current
     * time is below 1500.
     */
    public boolean isValid()
    {
        return lastUpdated + getTTL() > System.currentTimeMillis();
    }

    protected abstract long getTTL();
    public void setInterval(Interval interval)
    {
        lowEdge = interval.getStartMillis();
        highEdge = interval.getEndMillis();
    }
}
