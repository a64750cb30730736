package de.quaneza.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.codehaus.jackson.JsonNode;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.cyreno.android.libs.common_ui.ui.ui.CFRatingButton;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentConversationActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentDetailsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentRatingsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CommentWriteActivity;
import de.cyreno.android.libs.common_ui.ui.ui.activities.TwitterHashtagResultsActivity;
import de.cyreno.android.libs.common_ui.ui.ui.dialogs.CommentShareDialog;
import de.quaneza.LibraryScreenTest;
import de.quaneza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment details screen, opened by the intent the comment stream sends for a tapped comment,
 * and what it leads to: rating, deleting, sharing, replying, the ratings, the conversation and a
 * hashtag's tweets.
 */
public class VSCommentDetailActivityTest extends LibraryScreenTest {

    private static VSCommentDetailActivity details(String commentId, String showId) throws Exception {
        final VSCommentDetailActivity details = start(screen(intents().getCOMMENT_DETAILS_ACTIVITY(),
                params("comment_id", commentId, "show_id", showId)));
        assertTrue(settleUntil(10000, () -> details.findViewById(R.id.action_panel_container).isShown()));
        return details;
    }

    private static int ratingsOf(String commentId) throws Exception {
        return backend("api/comments/comment_ratings?id=" + commentId).size();
    }

    /** A like counts at once and on the server; tapping like again takes it back. */
    @Test
    public void likeCountsAndSecondTapTakesItBack() throws Exception {
        logIn("carla", "carla-pass-3");
        VSCommentDetailActivity details = details("30008", "9101");
        final CFRatingButton like = (CFRatingButton) details.findViewById(R.id.action_btn_like);
        assertTrue(details.findViewById(R.id.comment_details_comment_text_cyreno_icon).isShown());

        like.performClick();
        assertTrue(settleUntil(10000, () -> ratingsOf("30008") == 1 && texts(like).contains("1")));
        assertTrue(like.isActionButtonActive());
        assertTrue(texts(details.getWindow().getDecorView()).contains("1 likes"));

        like.performClick();
        assertTrue(settleUntil(10000, () -> ratingsOf("30008") == 0 && texts(like).contains("0")));
        assertFalse(like.isActionButtonActive());
    }

    /** Back on the screen after leaving it, the comment still has one row of actions. */
    @Test
    public void returningKeepsOneActionPanel() throws Exception {
        logIn("carla", "carla-pass-3");
        VSCommentDetailActivity details = details("30008", "9101");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        settle(1000);
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.action_panel_container)).getChildCount());
    }

    /** When the server refuses the rating, the button goes back and the user is told. */
    @Test
    public void refusedRatingIsUndone() throws Exception {
        logIn("carla", "carla-pass-3");
        VSCommentDetailActivity details = details("30009", "9101");
        backend("api/logout");
        final CFRatingButton dislike = (CFRatingButton) details.findViewById(R.id.action_btn_dislike);

        dislike.performClick();
        assertTrue(settleUntil(10000, () -> "Could not rate this comment.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dislike.isActionButtonActive());
        assertTrue(texts(dislike).contains("0"));
    }

    /** The author deletes the comment after confirming; the screen closes, the comment is gone. */
    @Test
    public void authorDeletesOwnComment() throws Exception {
        logIn("anna", "anna-pass-1");
        final VSCommentDetailActivity details = details("30011", "9101");
        assertNull(details.findViewById(R.id.action_btn_like));

        details.findViewById(R.id.action_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(settleUntil(10000, details::isFinishing));
        assertEquals(0, backend("api/list/Comments?ids=30011").size());
    }

    /** Shared to Twitter, the comment shows in the sharer's Twitter timeline; a share dialog
     * made again by the system closes. */
    @Test
    public void shareToTwitterPostsToTimeline() throws Exception {
        logIn("ben", "ben-pass-2");
        VSCommentDetailActivity details = details("30010", "9101");

        details.findViewById(R.id.action_btn_share).performClick();
        settle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // a community comment by a user without Facebook goes to Twitter only
        assertFalse(dialog.findViewById(R.id.share_cyreno_container).isShown());
        assertFalse(dialog.findViewById(R.id.share_facebook_container).isShown());
        dialog.findViewById(R.id.share_twitter_button).performClick();
        assertTrue(((ToggleButton) dialog.findViewById(R.id.share_twitter_button)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(settleUntil(10000, () -> backend("api/twitter_proxy/timeline?user_id=4001").toString()
                .contains("Comment 9 on Harbor Lights: great session!")));

        // made again while the dialog is open, as after a rotation: the screen comes back without it
        details.findViewById(R.id.action_btn_share).performClick();
        settle(500);
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(details, saved);
        final VSCommentDetailActivity again = Robolectric.buildActivity(VSCommentDetailActivity.class, details.getIntent()).setup(saved).get();
        assertTrue(settleUntil(10000, () -> again.findViewById(R.id.action_panel_container).isShown()));
        for (Fragment fragment : again.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CommentShareDialog);
        }
    }

    /** The reply starts with the author's mention, reaches the server as a reply, and the
     * details screen hears that it was posted. */
    @Test
    public void replyIsPosted() throws Exception {
        logIn("anna", "anna-pass-1");
        VSCommentDetailActivity details = details("30006", "9101");

        details.findViewById(R.id.action_btn_answer).performClick();
        ShadowActivity.IntentForResult answer = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CommentDetailsActivity.COMMENT_ANSWER, answer.requestCode);
        final CommentWriteActivity write = start(answer.intent);
        final EditText text = (EditText) write.findViewById(R.id.comment_write_comment_text);
        assertTrue(settleUntil(10000, () -> "@ben ".equals(text.getText().toString())));
        // the header names the writer, and back on the screen the mention stands once
        assertEquals("von anna", ((TextView) write.findViewById(R.id.comment_write_header_username)).getText().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(write);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(write);
        settle(1000);
        assertEquals("@ben ", text.getText().toString());
        text.append("thanks!");
        write.findViewById(R.id.comment_write_send_button).performClick();
        assertTrue(settleUntil(10000, write::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        JsonNode replies = backend("api/comments/conversation?id=30006").get("replies");
        assertEquals("@ben thanks!", replies.get(0).get("text").asText());
        assertEquals("2", replies.get(0).get("related_users").get(0).get("id").asText());
    }

    /** The likes open the list of who rated the comment. */
    @Test
    public void likesOpenWhoRated() throws Exception {
        logIn("anna", "anna-pass-1");
        backend("api/rating/comment?id=30013&rating=1");
        VSCommentDetailActivity details = details("30013", "9101");

        details.findViewById(R.id.comment_details_likes_container).performClick();
        final CommentRatingsActivity ratings = follow(details);
        assertTrue(settleUntil(10000, () -> texts(ratings.getWindow().getDecorView()).contains("anna")));
        assertTrue(texts(ratings.getWindow().getDecorView()).contains("Likes for carla"));
    }

    /** The replies open the conversation, the replies above the comment; a tap opens a reply. */
    @Test
    public void repliesOpenConversation() throws Exception {
        VSCommentDetailActivity details = details("30003", "9101");

        details.findViewById(R.id.comment_details_replies_container).performClick();
        final CommentConversationActivity conversation = follow(details);
        assertTrue(settleUntil(10000, () -> texts(conversation.getWindow().getDecorView()).contains("Agreed with that.")));
        String shown = texts(conversation.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.indexOf("Agreed with that.") < shown.indexOf("Comment 3 on Harbor Lights"));

        tapRow(conversation, "Agreed with that.");
        VSCommentDetailActivity reply = follow(conversation);
        assertTrue(settleUntil(10000, () -> texts(reply.getWindow().getDecorView()).contains("Agreed with that.")));
    }

    /** A hashtag in a comment opens the tweets with that hashtag. */
    @Test
    public void hashtagOpensTweets() throws Exception {
        VSCommentDetailActivity details = details("30052", "9107");
        TextView text = (TextView) details.findViewById(R.id.comment_details_comment_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);

        links[0].onClick(text);
        final TwitterHashtagResultsActivity tweets = follow(details);
        assertTrue(settleUntil(10000, () -> texts(tweets.getWindow().getDecorView()).contains("New PB! #speedrun")));
        assertTrue(texts(tweets.getWindow().getDecorView()).contains("Watching #speedrun tonight"));
    }
}
