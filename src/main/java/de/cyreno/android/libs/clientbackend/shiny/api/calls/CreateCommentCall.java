/*
 * Posts a new comment to /api/commentCreateNew with the show id and text. It can also tag related
 * users as a JSON array and ask for sharing to Facebook or Twitter, and CreateCommentReplyCall
 * extends this map for replies.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.text.TextUtils;

import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class CreateCommentCall extends AbstractApiCall {

    private String text;
    private String showId;
    private List<CFRelatedUser> relatedUsers;
    private boolean share_twitter;
    private boolean share_facebook;

    /**
     * Short form with no related users and no sharing, so related_users, facebook and tweet_it are
     * all left out.
     */
    public CreateCommentCall(String text, String showId) {
        this(text, showId, new ArrayList<CFRelatedUser>(), false, false);
    }

    public CreateCommentCall(String text, String showId, List<CFRelatedUser> relatedUsers, boolean share_twitter, boolean share_facebook) {
        super();
        this.text = text;
        this.showId = showId;
        this.relatedUsers = relatedUsers;
        this.share_twitter = share_twitter;
        this.share_facebook = share_facebook;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", showId);
        params.put("text", text);

        // relatedUsers must not be null, and with an empty list the related_users key is omitted
        // entirely.
        if (relatedUsers.size() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            ArrayList<String> encoded_related_users = new ArrayList<String> ();
            for (CFRelatedUser user : relatedUsers) {
                try {
                    // Jackson serializes each user separately, and a user whose serialization
                    // throws IOException is left out of the array.
                    encoded_related_users.add(mapper.writeValueAsString(user));
                } catch (IOException e) {
                }
            }
            // Joining the pieces with commas inside brackets yields a JSON array, so two users
            // give "[{...},{...}]".
            params.put("related_users", String.format("[%s]", TextUtils.join(",", encoded_related_users)));
        }
        if (share_facebook)
            params.put("facebook", "true");
        if (share_twitter)
            params.put("tweet_it", "true");
        return params;
    }

    @Override
    protected String getPath() {
        return "/api/commentCreateNew";
    }

}
