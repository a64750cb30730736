/*
 * Getters for a user profile: image, description, creation time, id and name as strings; rating,
 * comment and social counts as ints.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

public interface UserProfileInterface {
    String getProfile_image();
    String getDescription();
    String getCreated_at();
    int getPositiv_rated();
    int getNegative_rated();
    int getComments_count();
    int getMentions();
    int getFriends_count();
    int getFollowers_count();
    int getFavourites_count();
    String getId();
    String getName();
}
