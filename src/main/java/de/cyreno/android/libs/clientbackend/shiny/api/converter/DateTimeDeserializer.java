package de.cyreno.android.libs.clientbackend.shiny.api.converter;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

/**
 * Reads a DateTime written as "yyyy-MM-dd HH:mm:ss" or as a day "yyyy-MM-dd", in the default
 * zone; the counterpart of DateTimeFullSerializer and DateTimeDaySerializer.
 */
public class DateTimeDeserializer extends JsonDeserializer<DateTime> {

	/**
	 * Of the two parsers, the one that reads the longer part of the text wins.
	 */
	private static final DateTimeFormatter formatter = new DateTimeFormatterBuilder()
			.append(null, new DateTimeParser[]{
					DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").getParser(),
					DateTimeFormat.forPattern("yyyy-MM-dd").getParser()})
			.toFormatter();

	@Override
	public DateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		String text = parser.getText();
		try {
			return formatter.parseDateTime(text);
		} catch (IllegalArgumentException e) {
			throw context.weirdStringException(DateTime.class, "expected yyyy-MM-dd HH:mm:ss or yyyy-MM-dd");
		}
	}
}
