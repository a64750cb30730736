/*
 * Holds the basic public data of one user profile, filled by Jackson and carried between Android
 * components as a Parcelable. All strings default to empty and both flags to false. Parceling
 * writes eleven strings and then two flag bytes in a fixed order that differs from the field
 * declaration order, and the Parcel constructor reads them back in the same sequence. isEmpty
 * treats a profile as empty only when both its id and its screen name are missing.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonAnySetter;

public class CFUserProfileBasicInfo extends BackendResponse implements Parcelable {

    private static final String TAG = CFUserProfileBasicInfo.class.getSimpleName();

    private String username = "";
	private String bio = "";
	private String user_id = "";
	private String user_screen_name = "";
	private String source = "";
	private String image = "";
	private String date_joined = "";
	private String user_id_tw = "";
	private String favorite_team_id = "";
	private String last_name = "";
	private String first_name = "";
	private boolean is_verified = false;
	private boolean is_guest = false;

	/**
	 * Lets the superclass handle the key first, then also maps a JSON screen_name key onto
	 * user_screen_name, whose setter name does not match that key.
	 */
	@Override
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {

        super.handleUnknown(key,value);
		if (key.equals("screen_name")) {
			// The value must be a String; any other type throws ClassCastException.
			setUser_screen_name((String) value);
		}
	}

    public CFUserProfileBasicInfo() {

    }

	/**
	 * The empty constructor only supplies field defaults, which the values read below then
	 * overwrite.
	 */
	public CFUserProfileBasicInfo(Parcel in){

        this();

        // Reads in the exact order writeToParcel writes: bio first, username eighth, first_name
        // last, then the two flag bytes.
        this.bio = in.readString();
        this.date_joined = in.readString();
        this.image = in.readString();
        this.source = in.readString();
        this.user_id = in.readString();
        this.user_id_tw = in.readString();
        this.user_screen_name = in.readString();
        this.username = in.readString();
        this.favorite_team_id = in.readString();
        this.last_name = in.readString();
        this.first_name = in.readString();

        // Flags travel as one byte each; only the value 1 means true.
        this.is_guest = in.readByte() == 1;
        this.is_verified = in.readByte() == 1;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Adding a field means writing and reading it at the same position on both sides, or every
        // later value shifts.
        dest.writeString(this.bio);
        dest.writeString(this.date_joined);
        dest.writeString(this.image);
        dest.writeString(this.source);
        dest.writeString(this.user_id);
        dest.writeString(this.user_id_tw);
        dest.writeString(this.user_screen_name);
        dest.writeString(this.username);
        dest.writeString(this.favorite_team_id);
        dest.writeString(this.last_name);
        dest.writeString(this.first_name);

        // is_guest is written before is_verified, matching the read order.
        dest.writeByte((byte) (this.is_guest ? 1: 0));
        dest.writeByte((byte) (this.is_verified ? 1: 0));

	}

    /**
     * Android uses CREATOR to rebuild instances; CFUserProfile also passes it to readTypedList for
     * its follower lists.
     */
    public static final Parcelable.Creator<CFUserProfileBasicInfo> CREATOR = new Parcelable.Creator<CFUserProfileBasicInfo>() {

			public CFUserProfileBasicInfo createFromParcel(Parcel in) {
					return new CFUserProfileBasicInfo(in);
			}

			public CFUserProfileBasicInfo[] newArray(int size) {
				return new CFUserProfileBasicInfo[size];
			}
		};

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_screen_name() {
        return user_screen_name;
    }

    public void setUser_screen_name(String user_screen_name) {
        this.user_screen_name = user_screen_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate_joined() {
        return date_joined;
    }

    public void setDate_joined(String date_joined) {
        this.date_joined = date_joined;
    }

    public String getUser_id_tw() {
        return user_id_tw;
    }

    public void setUser_id_tw(String user_id_tw) {
        this.user_id_tw = user_id_tw;
    }

    public String getFavorite_team_id() {
        return favorite_team_id;
    }

    public void setFavorite_team_id(String favorite_team_id) {
        this.favorite_team_id = favorite_team_id;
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

    public boolean isIs_verified() {
        return is_verified;
    }

    public void setIs_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    public boolean isIs_guest() {
        return is_guest;
    }

    public void setIs_guest(boolean is_guest) {
        this.is_guest = is_guest;
    }

    public boolean isEmpty(){
        // Null and empty count alike; user_id "" with screen name "bob" is not empty, while both
        // empty is.
        return (user_id == null || user_id.equals("")) && (user_screen_name == null || user_screen_name.equals(""));
    }

}
