/*
 * Loads comments that mention a user from api/comments/mentioning_user. The request sends the
 * inherited user_id with limit=100 added, and the JSON array in the response is parsed into
 * CFComment items stored as mentions in CFUserMentions. The TTL and id stamping come from
 * AbstractCFUserModule.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserMentions;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class CFUserLastMentionsModel extends AbstractCFUserModule<CFUserMentions> {
    @Override
    public Class<CFUserMentions> getDataClass() {
        return CFUserMentions.class;
    }
    
    @Override
    protected Map<String, String> getApiParams() {
        // Builds on the parent's map, so the request carries both user_id and limit=100.
        Map<String, String> map = super.getApiParams();
        map.put("limit", "100");
        return map;
    }
    
    @Override
    protected String getApiPath() {
        return "api/comments/mentioning_user";
    }
    
    @Override
    protected CFUserMentions parseDataFromJson(JsonNode node) {
        CFUserMentions lastmentions = new CFUserMentions();
        List<CFComment> comments = JSONUtils.parseJsonArray(node, CFComment.class);
        lastmentions.setMentions(comments);
        return lastmentions;
    }
}
