/*
 * Supplies the parent DateTimeSerializer, through getFormatter, with one shared date-only
 * year-month-day pattern that drops the time of day.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.converter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeDaySerializer extends DateTimeSerializer {
	
	/**
	 * Static and shared, because the formatter does not change once it is built.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");

	@Override
	protected DateTimeFormatter getFormatter() {
		return formatter;
	}
	
}
