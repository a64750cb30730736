/*
 * Maps a video record to and from JSON through codehaus Jackson bean accessors, with uid taken
 * from id. Both timestamps pass through custom converters on write (getter) and read (setter).
 * String fields default to empty strings, timestamps to the construction time and show to an empty
 * CFShow, so most getters return a value even when JSON omitted the field. The nested comparator
 * sorts videos newest-first by created_at.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeDeserializer;
import de.cyreno.android.libs.clientbackend.shiny.api.converter.DateTimeFullSerializer;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.joda.time.DateTime;

public class CFVideo extends CFDataEntity {

	private static final String TAG = CFVideo.class.getSimpleName();

	private float rating = 0.0f;
	private int views = 0;
	private int duration = 0;
	private int edge_rank = 0;
	/**
	 * Unlike most fields, images has no fallback value and stays null unless the setter runs, so
	 * callers of getImages must handle null.
	 */
	private String[] images = null;
	private String id = "";
	private String show_id = "";
	/**
	 * Defaults to the moment of construction, so a video whose JSON lacks created_at sorts as if
	 * just created in CFYoutubeVideoComparator.
	 */
	private DateTime created_at = new DateTime();
	private CFShow show = new CFShow();
	private int channel_id = 0;
	private String youtube_id = "";
	private String channel_youtube_id = "";
	private String description = "";
	private String title = "";
	private String news_type = "";
	private String entity = "";
	private String content_url = "";
	private int youtube_views = 0;
	private DateTime published_at = new DateTime();
	/**
	 * hosted_at and publisher_id have no default and stay null until set.
	 */
	private String hosted_at;
	private String publisher_id;

	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}
	
	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this entity.
	 */
	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	/**
	 * Jackson writes through the getter and reads through the setter, so each side needs its own
	 * converter annotation; the date format comes from those converter classes.
	 */
	@JsonSerialize(using = DateTimeFullSerializer.class)
	public DateTime getCreated_at() {
		return created_at;
	}

	@JsonDeserialize(using = DateTimeDeserializer.class)
	public void setCreated_at(DateTime created_at) {
		this.created_at = created_at;
	}

	public CFShow getShow() {
		return show;
	}

	public void setShow(CFShow show) {
		this.show = show;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getYoutube_id() {
		return youtube_id;
	}

	public void setYoutube_id(String youtube_id) {
		this.youtube_id = youtube_id;
	}

	public String getChannel_youtube_id() {
		return channel_youtube_id;
	}

	public void setChannel_youtube_id(String channel_youtube_id) {
		this.channel_youtube_id = channel_youtube_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@JsonSerialize(using = DateTimeFullSerializer.class)
	public DateTime getPublished_at() {
		return published_at;
	}

	@JsonDeserialize(using = DateTimeDeserializer.class)
	public void setPublished_at(DateTime published_at) {
		this.published_at = published_at;
	}

	public int getYoutube_views() {
		return youtube_views;
	}

	public void setYoutube_views(int youtube_views) {
		this.youtube_views = youtube_views;
	}

	public String getHosted_at() {
		return hosted_at;
	}

	public void setHosted_at(String hosted_at) {
		this.hosted_at = hosted_at;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public int getEdge_rank() {
		return edge_rank;
	}

	public void setEdge_rank(int edge_rank) {
		this.edge_rank = edge_rank;
	}
	
	public String getPublisher_id() {
		return publisher_id;
	}
	
	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}
	
	public String getNews_type() {
		return news_type;
	}
	
	public void setNews_type(String news_type) {
		this.news_type = news_type;
	}
	
	/**
	 * Orders videos by created_at, newest first; both videos must have a non-null created_at.
	 */
	public static class CFYoutubeVideoComparator implements Comparator<CFVideo> {
		@Override
		public int compare(final CFVideo lhs, final CFVideo rhs) {
			// Subtracting lhs from rhs puts later videos first: lhs at 2000 ms and rhs at 1000 ms
			// give c = -1000, so lhs sorts ahead of rhs.
			final long c = rhs.getCreated_at().getMillis() - lhs.getCreated_at().getMillis();
			// The long difference is reduced to its sign instead of being cast to int, because a
			// cast could drop high bits and flip the order for far-apart timestamps.
			return c > 0 ? 1 : c < 0 ? -1 : 0;
		}
	}

}
