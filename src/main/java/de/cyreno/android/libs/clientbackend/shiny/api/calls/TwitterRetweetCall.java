/*
 * Pairs a fixed path with one parameter, the comment's data id under "id", given through the
 * AbstractApiCall overrides.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Retweets a comment that came from Twitter, identified by its id.
 */
public class TwitterRetweetCall extends AbstractApiCall {

    private final CFCommentModel comment;

    public TwitterRetweetCall(CFCommentModel comment) {
        super();
        this.comment = comment;
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map on every call, so a caller that changes the returned map leaves later calls
        // unaffected; the id is read at that moment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", comment.getData().getId());
        return params;
    }

    @Override
    protected String getPath() {
        return "api/twitterRetweet";
    }
}
