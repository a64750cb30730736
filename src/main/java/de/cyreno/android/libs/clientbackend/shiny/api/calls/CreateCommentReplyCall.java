/*
 * Posts a reply to /api/commentCreateReply with every parameter of CreateCommentCall plus idreply,
 * the comment being answered.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;

import java.util.List;
import java.util.Map;

public class CreateCommentReplyCall extends CreateCommentCall {

    private String replyId;

    public CreateCommentReplyCall(String text, String replyId, String showId, List<CFRelatedUser>  relatedUsers, boolean share_twitter, boolean share_facebook) {
        super(text, showId, relatedUsers, share_twitter, share_facebook);
        this.replyId = replyId;
    }

    @Override
    protected Map<String, String> getParams() {
        // Reuses the parent's map and only adds idreply, so sharing and related-user handling stay
        // identical.
        Map<String, String> params = super.getParams();
        params.put("idreply", replyId);
        return params;
    }

    @Override
    protected String getPath() {
        return "/api/commentCreateReply";
    }
}
