/*
 * Declares the Twitter lookups the UI asks of a backend: comments for a hashtag, and friends,
 * comments and a profile for a user named by partner slug and hashtag. Enum arguments pick which
 * friends or comments list is wanted.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import android.app.Activity;

import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.data.TwitterUserProfile;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterCommentsType;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterFriendsType;

import java.util.List;

public interface TwitterInterface {
	
	
	/**
	 * Results are returned directly rather than through a promise, so the caller has the list when
	 * the call returns.
	 */
	List<CFTwitterComment> getTwitterCommentsFromHashtag( String hashtag);
	
	List<CFUserProfileBasicInfo> getTwitterUserFriends(String partnerSlug, String hashtag, TwitterFriendsType twitterFriendsType);
	
	List<CFTwitterComment> getTwitterUserComments(String partnerSlug, String hashtag, TwitterCommentsType twitterCommentsType);

	TwitterUserProfile getTwitterUserProfile(String partnerSlug, String hashtag, Activity activity);
	
}
