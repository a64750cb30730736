package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import de.quaneza.LibraryScreenTest;
import de.quaneza.R;
import de.quaneza.ui.activities.VSCommentDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Profiles of community and Twitter users, opened as the comment details open them (a tap on the
 * author), and their lists.
 */
public class UserProfileActivityTest extends LibraryScreenTest {

    private static <A extends android.app.Activity> A shows(final A activity, final String text) throws Exception {
        assertTrue(text + " in " + texts(activity.getWindow().getDecorView()), settleUntil(10000, () -> texts(activity.getWindow().getDecorView()).contains(text)));
        return activity;
    }

    /** A tap on a comment's author shows the community profile with the user's networks. */
    @Test
    public void authorOpensCommunityProfile() throws Exception {
        VSCommentDetailActivity details = start(screen(intents().getCOMMENT_DETAILS_ACTIVITY(), params("comment_id", "30002", "show_id", "9101")));
        shows(details, "ben");
        details.findViewById(R.id.comment_details_comment_header).performClick();

        UserProfileActivity profile = shows(follow(details), "Speedrun fan.");
        List<String> texts = texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("ben") && texts.contains("Twitter\n@ben_tweets"));
    }

    /** The comment count opens the user's comments, and a comment there opens its details. */
    @Test
    public void commentCountOpensUsersComments() throws Exception {
        UserProfileActivity profile = start(screen(intents().getUSER_PROFILE_ACTIVITY(), params("user_id", "3", "user_source", "cc")));
        shows(profile, "Comedy first.");
        String count = null;
        for (String text : texts(profile.getWindow().getDecorView())) if (text.endsWith(" Comments")) count = text;
        tap(profile, count);

        UserProfileInfoItemListActivity comments = shows(follow(profile), "Comment 3 on Harbor Lights: great session!");
        assertEquals("carla", comments.getSupportActionBar().getTitle());
        tapRow(comments, "Comment 3 on Harbor Lights: great session!");
        shows(follow(comments), "Comment 3 on Harbor Lights: great session!");
    }

    /** A tap on the author of a tweet shows the Twitter profile. */
    @Test
    public void tweetAuthorOpensTwitterProfile() throws Exception {
        VSCommentDetailActivity details = start(screen(intents().getCOMMENT_DETAILS_ACTIVITY(), params("comment_id", "30053", "show_id", "9107")));
        shows(details, "speedruncorner");
        details.findViewById(R.id.comment_details_comment_header).performClick();

        UserProfileActivity profile = shows(follow(details), "Speedrun Corner");
        assertEquals("@speedruncorner", profile.getSupportActionBar().getTitle());
        List<String> texts = texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("World-record attempts, streamed live.", "2 Tweets", "1 Followers")));
    }

    /** A tap on a Twitter user mentioned in a comment shows that user's profile, found by the name alone. */
    @Test
    public void twitterMentionOpensTwitterProfile() throws Exception {
        logIn("carla", "carla-pass-3");
        String id = backend("api/commentCreateNew?id=9101&text=Nice%20run%2C%20%40ben_tweets").get("comment").get("id").asText();
        VSCommentDetailActivity details = start(screen(intents().getCOMMENT_DETAILS_ACTIVITY(), params("comment_id", id, "show_id", "9101")));
        TextView text = (TextView) shows(details, "Nice run, @ben_tweets").findViewById(R.id.comment_details_comment_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);

        UserProfileActivity profile = shows(follow(details), "Ben Cole");
        assertTrue(texts(profile.getWindow().getDecorView()).contains("3 Tweets"));
    }

    /** A Twitter profile's counts open the tweets and the followers; a follower opens their profile. */
    @Test
    public void twitterCountsOpenTweetsAndFollowers() throws Exception {
        UserProfileActivity profile = start(screen(intents().getUSER_PROFILE_ACTIVITY(),
                params("user_id", "4001", "user_screen_name", "ben_tweets", "user_source", "tw")));
        shows(profile, "Ben Cole");
        tap(profile, "3 Tweets");
        UserProfileInfoItemListTwitterActivity tweets = shows(follow(profile), "New PB! #speedrun");
        assertTrue(texts(tweets.getWindow().getDecorView()).contains("Watching #speedrun tonight"));

        tap(profile, "1 Followers");
        UserProfileInfoItemListTwitterActivity followers = shows(follow(profile), "speedruncorner");
        tapRow(followers, "speedruncorner");
        UserProfileActivity follower = shows(follow(followers), "World-record attempts, streamed live.");
        assertEquals("@speedruncorner", follower.getSupportActionBar().getTitle());
    }
}
