/*
 * Names the kinds of sub-view a comment screen can show.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

public enum CommentSubViewTypes {
	DETAILS,
	PROFILE,
	LIKES,
	REPLIES,
	TWITTER_HASHTAGS_RESULTS,
	USER_MENTIONS,
	WEBVIEW
}
