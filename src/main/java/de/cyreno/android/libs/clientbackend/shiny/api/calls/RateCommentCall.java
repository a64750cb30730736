/*
 * Rates a comment at api/rating/comment with the comment id and the rating as a decimal string,
 * and can ask for a cross-rating on Twitter.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;

import java.util.HashMap;
import java.util.Map;

public class RateCommentCall extends AbstractApiCall {

    private CFCommentModel comment;
    private final int rating;
    private final boolean rate_on_twitter;

    public RateCommentCall(CFCommentModel comment, int rating, boolean rate_on_twitter) {
        super();
        this.comment = comment;
        this.rating = rating;
        this.rate_on_twitter = rate_on_twitter;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", comment.getData().getId());
        params.put("rating", String.valueOf(rating));
        // crossrate is added with the value "twitter" only when rate_on_twitter is set; a rating
        // of 4 is sent as "4".
        if(rate_on_twitter)
            params.put("crossrate", "twitter");
        return params;
    }

    @Override
    protected String getPath() {
        return "api/rating/comment";
    }
}
