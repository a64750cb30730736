package de.cyreno.android.libs.clientbackend.util;

/**
 * Collection of preset TTL durations in milliseconds
 */
public enum TTL {
    /**
     * No enum instances; the type only holds constants. For example, ONE_DAY is 86,400,000 ms.
     */
    ;

    /**
     * No time to live
     */
    public static final long NONE = 0;

    /**
     * One minute of cache validity
     */
    public static final long ONE_MINUTE = 1000 * 60;

    /**
     * Five minutes of cache validity
     */
    public static final long FIVE_MINUTES = ONE_MINUTE * 5;

    /**
     * Ten minutes of cache validity
     */
    public static final long TEN_MINUTES = ONE_MINUTE * 10;

    /**
     * One hour of cache validity
     */
    public static final long ONE_HOUR = ONE_MINUTE * 60;

    /**
     * One day (24 hours) of cache validity
     */
    public static final long ONE_DAY = ONE_HOUR * 24;
}
