/*
 * Maps a stream JSON object with a nested _links.self URL and stream details, and derives the
 * channel name (which also serves as uid) from the last path segment of that URL on first use.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class TwitchStream extends CFDataEntity {

	public static class PreviewImages {
		public String small = "";
		public String medium = "";
		public String large = "";
	}

	public static class Stream {
		/**
		 * The JSON key _id is bound to this field.
		 */
		@JsonProperty("_id")
		public Long id;
		public Integer viewers;
		public PreviewImages preview;
	}

	public static class Links {
		public String self;
	}

	/**
	 * Greedy .* runs up to the last slash, so for a/b/chan group 1 is chan; input with no slash
	 * fails to match.
	 */
	private static final Pattern LAST_PATH = Pattern.compile("^.*/(.+?)$");

	private Links  links;
	private Stream stream;
	private String channel_name;

	public Links getLinks() {
		return links;
	}

	@JsonProperty("_links")
	public void setLinks(final Links links) {
		this.links = links;
	}

	public Stream getStream() {
		return stream;
	}

	public void setStream(final Stream stream) {
		this.stream = stream;
	}

	@Override
	@JsonIgnore
	public String getUid() {
		return getChannel_name();
	}

	/**
	 * Computes the channel name lazily and caches it, with null marking "not yet computed"; links
	 * must be set before the first call, because links.self is read directly.
	 */
	@JsonIgnore
	public String getChannel_name() {
		if (channel_name == null) {
			final Matcher matcher = LAST_PATH.matcher(links.self);
			if (matcher.matches()) {
				channel_name = matcher.group(1);
			} else {
				// Caches "" when self has no usable last segment, so the regex does not run again.
				channel_name = "";
			}
		}

		return channel_name;
	}

}
