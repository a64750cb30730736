/*
 * Navigation callbacks from comment details; each takes a Bundle of parameters for conversation,
 * ratings, reply, hashtag, web page or user profile.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import android.os.Bundle;

public interface OnCommentDetailsClickInterface {
    void openCommentConversation(Bundle params);
    void openCommentRatings(Bundle params);
    void answerComment(Bundle params);
    void openTwitterHashTagView(Bundle params);
    void openUrlInWebView(Bundle params);
    void openUserProfile(Bundle params);
}
