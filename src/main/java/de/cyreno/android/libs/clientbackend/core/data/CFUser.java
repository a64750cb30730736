/*
 * Holds a user's account data, filled either by Jackson from a backend response or from a
 * parameter map with string keys. Every string field starts as an empty string and the system type
 * as NONE, but the map-based paths copy map values as they are, so a missing key sets the field to
 * null. Login state is read through isUserLoggedIn, and ratings and blocked users live in maps
 * with string keys.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import de.cyreno.android.libs.clientbackend.core.backend.UserManager;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFUser {

	// <user name="avatar">
	// (image)
	private String avatar = "";
	// <user name="bio">
	private String bio = "";
	// <user name="date-joined">
	private String date_joined = "";
	// <user name="email">
	private String email = "";
	// <user name="error-code">
	// 0
	private int error_code = 0;
	// <user name="facebook_token">
	private String facebook_token = "";
	// <user name="first-name">
	private String first_name = "";
	// <user name="following">
	private ArrayList<Object> following = new ArrayList<Object>();

	// <user name="friends">
	private ArrayList<Object> friends = new ArrayList<Object>();

	// <user name="homepage">
	private String homepage = "";
	// <user name="id">
	private String id = "";
	// <user name="is-activated">
	// 1
	private boolean is_activated = false;
	// <user name="is_guest">
	// 1
	private boolean is_guest = false;
	// <user name="is_twitter_authorized">
	// 0
	private boolean is_twitter_authorized = false;
	// IWatch dialog box option when posting, TRUE = do not show next time
	private boolean isIWatchPost = false;
	// IWatch dialog box Do not ask again flag, TRUE = dont check the box ask
	// next time around
	private boolean isIWatchDoNotAsk = false;
	// <user name="last_name">
	private String last_name = "";
	// <user name="login">
	private String login = "";

	/**
	 * Both rating maps are handed out and replaced by reference through their accessors.
	 */
	private Map<String, CFCommentRating> ratedComments = new HashMap<String, CFCommentRating>();
	private Map<String, CFShowRating> ratedShows = new HashMap<String, CFShowRating>();

	// <user name="screen_name">
	// provided at login for displayed username
	private String screen_name = "";
	// <user name="session_key">
	private String sessionKey = "";

	/**
	 * Stays NONE unless setSystemType receives a non-empty name.
	 */
	private ChatSystemType systemType = ChatSystemType.NONE;

	// <user name="twitter_access_token">
	private String twitter_access_token = "";
	// <user name="twitter_authorized">
	@Deprecated
	private String twitter_authorized = "";
	// <user name="twitter_id">
	private String twitter_id = "";
	// <user name="twitter_token_secret">
	private String twitter_token_secret = "";
	// <user name="twitter_username">
	private String twitter_username = "";

	public CFUser() {

	}

	/**
	 * Reads avatar, screen name, email, session key, system type and id; unlike setParameters it
	 * ignores the twitter flag. Each value is cast to String, so a non-string value throws
	 * ClassCastException and an absent key stores null.
	 */
	public CFUser(Map<String, Object> userParameters) {

		// The empty constructor sets all defaults through field initializers before the map values
		// overwrite them.
		this();

		setAvatar((String) userParameters.get("avatar"));
		setScreen_name((String) userParameters.get(UserManager.USER_SCREEN_NAME));
		setEmail((String) userParameters.get(UserManager.USER_EMAIL));
		setSessionKey((String) userParameters.get(UserManager.USER_SESSION_ID));
        // The value goes through setSystemType, so an unknown name throws here and stops
        // construction.
        setSystemType((String) userParameters.get(UserManager.USER_SYSTEM));

        setId((String) userParameters.get(UserManager.USER_ID));
		
	}

    /**
     * Updates this existing user in place and returns it for chaining. It sets the same fields as
     * the map constructor, plus the twitter flag, which is applied only when its key is present,
     * so a missing key keeps the previous flag value; that value must be a Boolean.
     */
    public CFUser setParameters(Map<String, Object> userParameters) {

        setAvatar((String) userParameters.get("avatar"));
        setScreen_name((String) userParameters.get(UserManager.USER_SCREEN_NAME));
        setEmail((String) userParameters.get(UserManager.USER_EMAIL));
        setSessionKey((String) userParameters.get(UserManager.USER_SESSION_ID));
        setSystemType((String) userParameters.get(UserManager.USER_SYSTEM));

        // Checked first because unboxing a null Boolean for the setter would throw
        // NullPointerException.
        if(userParameters.get(UserManager.USER_TWITTER_CONNECTED) != null) {
            setIs_twitter_authorized((Boolean) userParameters.get(UserManager.USER_TWITTER_CONNECTED));
        }

        setId((String) userParameters.get(UserManager.USER_ID));

        return this;
    }

	/**
	 * Jackson sends here any property it cannot map to a setter; only error-code is kept and must
	 * arrive as an Integer, every other key is dropped.
	 */
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {

		// The hyphenated key cannot match the setError_code setter, so it arrives here instead.
		if (key.equals("error-code")) {
			this.error_code = (Integer) value;
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDate_joined() {
		return date_joined;
	}

	public void setDate_joined(String date_joined) {
		this.date_joined = date_joined;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isIs_activated() {
		return is_activated;
	}

	public void setIs_activated(boolean is_activated) {
		this.is_activated = is_activated;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getTwitter_access_token() {
		return twitter_access_token;
	}

	public void setTwitter_access_token(String twitter_access_token) {
		this.twitter_access_token = twitter_access_token;
	}

	public String getTwitter_id() {
		return twitter_id;
	}

	public void setTwitter_id(String twitter_id) {
		this.twitter_id = twitter_id;
	}

	public String getTwitter_username() {
		return twitter_username;
	}

	public void setTwitter_username(String twitter_username) {
		this.twitter_username = twitter_username;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public boolean isIWatchPost() {
		return isIWatchPost;
	}

	public void setIWatchPost(boolean isIWatchPost) {
		this.isIWatchPost = isIWatchPost;
	}

	public boolean isIWatchDoNotAsk() {
		return isIWatchDoNotAsk;
	}

	public void setIWatchDoNotAsk(boolean isIWatchDoNotAsk) {
		this.isIWatchDoNotAsk = isIWatchDoNotAsk;
	}

	public String getTwitter_authorized() {
		return twitter_authorized;
	}

	public void setTwitter_authorized(String twitter_authorized) {
		this.twitter_authorized = twitter_authorized;
	}

	public String getTwitter_token_secret() {
		return twitter_token_secret;
	}

	public void setTwitter_token_secret(String twitter_token_secret) {
		this.twitter_token_secret = twitter_token_secret;
	}

	public boolean isIs_guest() {
		return is_guest;
	}

	public void setIs_guest(boolean is_guest) {
		this.is_guest = is_guest;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getFacebook_token() {
		return facebook_token;
	}

	public void setFacebook_token(String facebook_token) {
		this.facebook_token = facebook_token;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public boolean isIs_twitter_authorized() {
		return is_twitter_authorized;
	}

	public void setIs_twitter_authorized(boolean is_twitter_authorized) {
		this.is_twitter_authorized = is_twitter_authorized;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns the enum, while the setter takes its name as a string.
	 */
	public ChatSystemType getSystemType() {
		return systemType;
	}

	/**
	 * Takes the enum constant's exact, case-sensitive name; Enum.valueOf throws
	 * IllegalArgumentException for any other string. Null or empty leaves the current value, so a
	 * fresh user keeps NONE.
	 */
	public void setSystemType(String systemType) {

        if(systemType != null && systemType.length() != 0) {
            this.systemType = ChatSystemType.valueOf(ChatSystemType.class, systemType);
        }
	}
	
	/**
	 * A second rating for the same showId replaces the first.
	 */
	public void addCurentlyRatedShow(String showId,CFShowRating rating){
	    this.ratedShows.put(showId, rating);
    }

    public Map<String, CFUserProfileBasicInfo> getBlockedUser() {
        return blockedUser;
    }

    public void setBlockedUser(Map<String, CFUserProfileBasicInfo> blockedUser) {
        this.blockedUser = blockedUser;
    }

	/**
	 * Declared below its accessors but still initialized before any constructor body runs, so
	 * getBlockedUser returns null only after setBlockedUser stores one.
	 */
	private Map<String, CFUserProfileBasicInfo> blockedUser = new HashMap<String, CFUserProfileBasicInfo>();

	public Map<String, CFCommentRating> getRatedComments() {
		return ratedComments;
	}

	public void setRatedComments(Map<String, CFCommentRating> ratedComments) {
		this.ratedComments = ratedComments;
	}

	public Map<String, CFShowRating> getRatedShows() {
		return ratedShows;
	}

	public void setRatedShows(Map<String, CFShowRating> ratedShows) {
		this.ratedShows = ratedShows;
	}
	
	/**
	 * Logged in means only that a non-empty session key is present; nothing here checks the key
	 * with the backend.
	 */
	public boolean isUserLoggedIn(){
	    return sessionKey != null && sessionKey.length()>0;
    }


}
