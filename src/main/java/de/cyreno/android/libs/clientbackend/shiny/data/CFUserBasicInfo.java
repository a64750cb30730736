/*
 * A user profile summary identified only by user_id. String fields start empty and booleans false,
 * so unset values are not null. The raw usertype string is mapped on demand into the USER_TYPES
 * enum.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import de.cyreno.android.libs.clientbackend.core.data.CFDataEntity;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class CFUserBasicInfo extends CFDataEntity {

    private String bio = "";
    private String image = "";
    private String favorite_team_id = "";
    private String user_id = "";
    /**
     * Binds the JSON key "usertype" to this underscore-prefixed field.
     */
    @JsonProperty("usertype") private String _usertype = "";
    private String user_screen_name = "";
    private String source = "";
    private boolean is_guest = false;
    private boolean is_verified = false;

    public static enum USER_TYPES {
        SD, FB, G, UNKNOWN;

        /**
         * Upper-cases and then matches a constant name, so "fb" gives FB and any unmatched text
         * gives UNKNOWN. A null source throws NullPointerException, because only
         * IllegalArgumentException is caught.
         */
        public static USER_TYPES getTypeFromString(String source) {
            try {
                return valueOf(source.toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFavorite_team_id() {
        return favorite_team_id;
    }

    public void setFavorite_team_id(String favorite_team_id) {
        this.favorite_team_id = favorite_team_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String get_usertype() {
        return _usertype;
    }

    public void set_usertype(String _usertype) {
        this._usertype = _usertype;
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

    public boolean isIs_guest() {
        return is_guest;
    }

    public void setIs_guest(boolean is_guest) {
        this.is_guest = is_guest;
    }

    public boolean isIs_verified() {
        return is_verified;
    }

    public void setIs_verified(boolean is_verified) {
        this.is_verified = is_verified;
    }

    public USER_TYPES getUserType() {
        // Derived on each call from the stored string; nothing is cached, so set_usertype takes
        // effect immediately.
        return USER_TYPES.getTypeFromString(_usertype);
    }

    @JsonIgnore
    @Override
    public String getUid() {
        return user_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFUserBasicInfo that = (CFUserBasicInfo) o;

        // Identity rests on user_id alone, matching hashCode. Setting user_id to null makes both
        // methods throw.
        return user_id.equals(that.user_id);

    }

    @Override
    public int hashCode() {
        return user_id.hashCode();
    }

}
