/*
 * Publisher record mapped from JSON. Text fields default to empty strings, counts to 0 and flags
 * to false, except one external id that starts null. It also acts as a push subscription target,
 * identified by its id and the fixed type "publisher". The uid equals the id and is left out of
 * JSON output.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;
import de.cyreno.android.libs.clientbackend.push.PushSubscriptionTarget;

import org.codehaus.jackson.annotate.JsonIgnore;

public class CFPublisher extends CFDataEntity implements PushSubscriptionTarget {

	/**
	 * Type string that getPushTargetType returns for every publisher.
	 */
	private static final String PUSH_TARGET_TYPE = "publisher";
	
	/**
	 * These fields are package-private, so other classes in this package can read and write them
	 * without the accessors.
	 */
	String description = "";
	int total_videos = 0;
	String chat_show_id = "";
	String genre = "";
	String id = "";
	String category = "";
	String name = "";
	int default_position = 0;
	String bg_image_url = "";
	String image_url = "";
	boolean in_quaneza;
	/**
	 * Unlike the other strings, this one defaults to null, so callers must check for null before
	 * using it.
	 */
	String twitch_id = null;
	boolean twitch_clickout_enabled = false;

	public CFPublisher() {}

	@Override
	@JsonIgnore
	public String getUid() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTotal_videos() {
		return total_videos;
	}

	public void setTotal_videos(int total_videos) {
		this.total_videos = total_videos;
	}

	public String getChat_show_id() {
		return chat_show_id;
	}

	public void setChat_show_id(String chat_show_id) {
		this.chat_show_id = chat_show_id;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDefault_position() {
		return default_position;
	}

	public void setDefault_position(int default_position) {
		this.default_position = default_position;
	}

	public String getBg_image_url() {
		return bg_image_url;
	}

	public void setBg_image_url(String bg_image_url) {
		this.bg_image_url = bg_image_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public boolean isIn_quaneza() {
		return in_quaneza;
	}

	public void setIn_quaneza(boolean in_quaneza) {
		this.in_quaneza = in_quaneza;
	}

	public String getTwitch_id() {
		return twitch_id;
	}

	public void setTwitch_id(String twitch_id) {
		this.twitch_id = twitch_id;
	}

	public boolean isTwitch_clickout_enabled() {
		return twitch_clickout_enabled;
	}

	public void setTwitch_clickout_enabled(boolean twitch_clickout_enabled) {
		this.twitch_clickout_enabled = twitch_clickout_enabled;
	}

	/**
	 * Returns the id through String.valueOf, which leaves a string unchanged. If the id was set to
	 * null, the result is the four-letter text "null" rather than null.
	 */
	@Override
	@JsonIgnore
	public String getPushTargetId() {
		return String.valueOf(this.getId());
	}

	@Override
	@JsonIgnore
	public String getPushTargetType() {
		return PUSH_TARGET_TYPE;
	}

}
