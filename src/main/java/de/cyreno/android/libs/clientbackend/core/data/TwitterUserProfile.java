package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;

/**
 * A Twitter user as delivered by the backend's twitter proxy, with Twitter's property names.
 * Strings default to "" and counters to 0.
 */
public class TwitterUserProfile extends BackendResponse {

	private String id_str = "";
	private String screen_name = "";
	private String name = "";
	private String description = "";
	private String profile_image_url = "";
	private int statuses_count = 0;
	private int favourites_count = 0;
	private int friends_count = 0;
	private int followers_count = 0;

	public void setId_str(String id_str) {
		this.id_str = id_str;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public int getStatuses_count() {
		return statuses_count;
	}

	public void setStatuses_count(int statuses_count) {
		this.statuses_count = statuses_count;
	}

	public int getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(int favourites_count) {
		this.favourites_count = favourites_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(int friends_count) {
		this.friends_count = friends_count;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(int followers_count) {
		this.followers_count = followers_count;
	}

	/**
	 * Empty when neither a Twitter id nor a screen name is present, as in CFUserProfileBasicInfo.
	 */
	public boolean isEmpty() {
		return (id_str == null || id_str.equals("")) && (screen_name == null || screen_name.equals(""));
	}

	/**
	 * The same user as a basic profile with source "tw", so lists open it by its Twitter id.
	 */
	public CFUserProfileBasicInfo getAsBasicProfile() {
		CFUserProfileBasicInfo info = new CFUserProfileBasicInfo();
		info.setUser_id_tw(id_str);
		info.setUser_screen_name(screen_name);
		info.setUsername(name);
		info.setBio(description);
		info.setImage(profile_image_url);
		info.setSource(ChatSystemType.TW.name().toLowerCase());
		return info;
	}
}
