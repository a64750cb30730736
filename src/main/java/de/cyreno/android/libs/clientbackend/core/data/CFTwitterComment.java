/*
 * Plain bean for one tweet. Every field starts null and is filled by the JSON mapper through the
 * setters.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * A tweet as delivered by the backend's twitter proxy. created_at uses Twitter's date format.
 */
public class CFTwitterComment {

	private String id_str;
	private String text;
	private String from_user_name;
	private String profile_image_url;
	/**
	 * Stays null when the JSON has no created_at.
	 */
	private Date created_at;

	public String getId_str() {
		return id_str;
	}

	public void setId_str(String id_str) {
		this.id_str = id_str;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * The custom deserializer applies only when reading. The getter has no annotation, so writing
	 * uses the mapper's own date handling.
	 */
	@JsonDeserialize(using = JSONUtils.CFTwitterDateTimeDeserializer.class)
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}
}
