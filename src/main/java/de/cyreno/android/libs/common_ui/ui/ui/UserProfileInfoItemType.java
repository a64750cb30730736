/*
 * Enumerates the kinds of counts and linked accounts a user profile info row can show.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

public enum UserProfileInfoItemType {
	TOTAL_COMMENTS,
	TOTAL_NEGATIVE_COMMENT_RATING,
	TOTAL_POSITIVE_COMMENT_RATING,
	TOTAL_MENTIONS,
	TOTAL_FOLLOWING,
	TOTAL_FOLLOWERS,
	TOTAL_CHECKINS,
	TWITTER_ACCOUNT,
	FACEBOOK_ACCOUNT,
    LAST_CHECKINS,
	RATED_SHOWS
}
