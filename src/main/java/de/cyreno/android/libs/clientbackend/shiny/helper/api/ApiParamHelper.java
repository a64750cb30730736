package de.cyreno.android.libs.clientbackend.shiny.helper.api;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Wrapper for various helper methods to produce API parameters.
 */
public final class ApiParamHelper {

    /**
     * The pattern has no zone or offset, so each value prints in the zone of its own DateTime.
     */
    private static DateTimeFormatter ApiTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private ApiParamHelper() {

    }

    /**
     * Puts the interval's start_time and end_time into the params map, in a format accepted by the backend.
     */
    public static void intervalToApiTime(Map<String, String> params, Interval interval) {
        // Existing start_time and end_time entries in params are overwritten.
        params.put("start_time", interval.getStart().toString(ApiTimeFormat));
        params.put("end_time", interval.getEnd().toString(ApiTimeFormat));
    }

    /**
     * Formats the specified {@link org.joda.time.DateTime} as understood by the backend.
     */
    public static String dateTimeToApiFormat(DateTime dateTime) {
        return dateTime.toString(ApiTimeFormat);
    }

}
