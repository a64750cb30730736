/*
 * Reposts an existing comment to external networks via api/externalRepost, sending the comment id
 * and one flag for each requested share target.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.CommentInteractionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ExternalRepostCall extends AbstractApiCall {

    private final CFCommentModel comment;
    private final Set<CommentInteractionManager.SHARE_TARGETS> repostTargets;

    public ExternalRepostCall(CFCommentModel comment, Set<CommentInteractionManager.SHARE_TARGETS> repostTargets) {
        this.comment = comment;
        this.repostTargets = repostTargets;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", comment.getData().getId());

        // The keys match CreateCommentCall: TWITTER maps to tweet_it and FACEBOOK to facebook,
        // each with "true". Targets not in the set add nothing, so an empty set sends only id.
        if(repostTargets.contains(CommentInteractionManager.SHARE_TARGETS.TWITTER))
            params.put("tweet_it", "true");

        if(repostTargets.contains(CommentInteractionManager.SHARE_TARGETS.FACEBOOK))
            params.put("facebook", "true");

        return params;
    }

    @Override
    protected String getPath() {
        return "api/externalRepost";
    }

}
