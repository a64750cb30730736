/*
 * Contract for reading Twitter data: friend and follower lists as basic profiles, tweets from a
 * hashtag search, from a user's timeline or from their favourites, and one full profile. Users are
 * named by id or screen name, and every call also takes a session key that may be empty or null.
 */
package de.cyreno.android.libs.clientbackend.core.backend.adapters;

import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.data.TwitterUserProfile;

import java.util.List;

public interface TwitterAdapterInterface {

    public abstract List<CFUserProfileBasicInfo> getFriends(String userid, String screenName, String sessionKey);
    
    public abstract List<CFUserProfileBasicInfo> getFollowers(String userid, String screenName, String sessionKey);

    public abstract List<CFTwitterComment> getTwitterCommentsForHashtag(
            String hashtag, String sessionKey);

    public abstract List<CFTwitterComment> getTwitterCommentsUserTimeline(
            String userid, String screenName, String sessionKey);

    public abstract List<CFTwitterComment> getTwitterCommentsFavorites(
            String userid, String screenName, String sessionKey);

    public abstract TwitterUserProfile getUserTwitterProfile(String userid,
            String screenName, String sessionKey);

}
