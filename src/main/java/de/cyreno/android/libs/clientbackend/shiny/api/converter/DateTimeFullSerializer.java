/*
 * Supplies the parent DateTimeSerializer, through getFormatter, with one shared pattern of
 * year-month-day plus 24-hour hours, minutes and seconds.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.converter;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeFullSerializer extends DateTimeSerializer {
	
	private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

	@Override
	protected DateTimeFormatter getFormatter() {
		return formatter;
	}
}
