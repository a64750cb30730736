/*
 * Holds a user record mapped from JSON: id, names, email, login, linked social account fields, a
 * feature flag and a favorite team id. Each field matches a JSON key by its underscore name.
 * Strings start null and flags false until the mapper or a caller sets them. getUid reuses the id,
 * so the entity is keyed by that same value.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class CFActingUserInfo extends CFDataEntity {
				
	private String id;	
	private String last_name;	
	private String first_name;	
	private String email;
	private String login;

	/**
	 * The JSON key has an is_ prefix that the field name lacks, and this annotation binds the two.
	 * Without it the key would not reach this field.
	 */
	@JsonProperty("is_twitter_authorized")
	private boolean twitter_authorized;	
	private String twitter_access_token;
	private String twitter_token_secret;
	private String twitter_id;
	private String facebook_token;
	private boolean feature_livetv_enabled;
	private String favorite_team_id;

	public CFActingUserInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public boolean isTwitter_authorized() {
		return twitter_authorized;
	}

	public void setTwitter_authorized(boolean twitter_authorized) {
		this.twitter_authorized = twitter_authorized;
	}

	public String getTwitter_access_token() {
		return twitter_access_token;
	}

	public void setTwitter_access_token(String twitter_access_token) {
		this.twitter_access_token = twitter_access_token;
	}

	public String getTwitter_token_secret() {
		return twitter_token_secret;
	}
	
	public void setTwitter_token_secret(String twitter_token_secret) {
		this.twitter_token_secret = twitter_token_secret;
	}

	public String getTwitter_id() {
		return twitter_id;
	}

	public void setTwitter_id(String twitter_id) {
		this.twitter_id = twitter_id;
	}

	public String getFacebook_token() {
		return facebook_token;
	}

	public void setFacebook_token(String facebook_token) {
		this.facebook_token = facebook_token;
	}
	
	public boolean isFeature_livetv_enabled() {
		return feature_livetv_enabled;
	}

	public void setFeature_livetv_enabled(boolean feature_livetv_enabled) {
		this.feature_livetv_enabled = feature_livetv_enabled;
	}

	public String getFavorite_team_id() {
		return favorite_team_id;
	}

	public void setFavorite_team_id(String favorite_team_id) {
		this.favorite_team_id = favorite_team_id;
	}

	/**
	 * Delegates to getId, so the uid stays null until an id has been set.
	 */
	@Override
	public String getUid() {
		return getId();
	}

}
