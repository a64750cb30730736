/*
 * Each subclass chooses the output pattern through getFormatter, and serialize writes the
 * formatted text as a JSON string.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.converter;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * Writes a DateTime as a string in the format of the subclass.
 */
public abstract class DateTimeSerializer extends JsonSerializer<DateTime> {

	protected abstract DateTimeFormatter getFormatter();

	@Override
	public void serialize(DateTime value, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// The formatter decides pattern and, if it carries one, the zone; otherwise the DateTime's
		// own zone is used.
		generator.writeString(value.toString(getFormatter()));
	}
}
