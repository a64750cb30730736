/*
 * Keeps one user's comment ratings as a list inside CFUserCommentRatings, parsed from the JSON
 * array that api/rating/comments/user returns. After data is loaded, getRatingForComment,
 * removeRatedComment and addRatedComment read and edit that in-memory list directly through
 * getData(), so getData() must be non-null before any of them is called.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserCommentRatings;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public abstract class AbstractUserCommentRatingsModel extends AbstractCFUserModule<CFUserCommentRatings> {
    @Override
    public Class<CFUserCommentRatings> getDataClass() {
        return CFUserCommentRatings.class;
    }

    @Override
    protected String getApiPath() {
        return "api/rating/comments/user";
    }

    @Override
    protected CFUserCommentRatings parseDataFromJson(JsonNode node) {
        CFUserCommentRatings user_ratings = new CFUserCommentRatings();
        // The response root is treated as a JSON array of CFCommentRating objects and wrapped into
        // a new container.
        List<CFCommentRating> ratings = JSONUtils.parseJsonArray(node, CFCommentRating.class);

        user_ratings.setCommentRatings(ratings);

        return user_ratings;
    }

    /**
     * Does a linear scan and returns the first rating whose comment_dump equals the comment's data
     * by CFComment.equals, or null when no rating matches.
     */
    public CFCommentRating getRatingForComment(CFCommentModel comment) {
        CFComment cfcomment = comment.getData();

        // Find the rating whose comment equals the given one
        for (CFCommentRating rating : getData().getCommentRatings()) {
            if (rating.getComment_dump().equals(cfcomment)) {
                return rating;
            }
        }

        return null;
    }

    /**
     * Looks up the rating through getRatingForComment and removes it; when nothing matches, the
     * list is left unchanged.
     */
    public void removeRatedComment(CFCommentModel comment) {
        CFCommentRating rating = getRatingForComment(comment);
        if (rating != null) {
            getData().getCommentRatings().remove(rating);
        }
    }

    /**
     * Appends a new rating stamped with the current time without checking for an existing one, so
     * calling it twice for the same comment leaves two entries; call removeRatedComment first to
     * keep a single one.
     */
    public void addRatedComment(CFCommentModel comment, boolean positive, CFUserModel user) {
        CFCommentRating myrating = new CFCommentRating();
        myrating.setComment_dump(comment.getData());
        myrating.setLikes(positive);
        myrating.setUserprofile(user.getData());
        myrating.setTimestamp(new Date());
        getData().getCommentRatings().add(myrating);
    }

}
