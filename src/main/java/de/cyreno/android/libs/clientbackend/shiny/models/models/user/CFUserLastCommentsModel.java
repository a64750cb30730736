/*
 * Loads a user's recent comments from api/comments/user. It adds limit=100 to the inherited
 * user_id parameter and parses the JSON array in the response into CFComment items held by
 * CFUserComments. The TTL of 300000 and the id stamping in setData are inherited.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserComments;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class CFUserLastCommentsModel extends AbstractCFUserModule<CFUserComments> {
    @Override
    public Class<CFUserComments> getDataClass() {
        return CFUserComments.class;
    }
    
    @Override
    protected Map<String, String> getApiParams() {
        // Keeps the inherited user_id entry, so the request sends both user_id and limit=100.
        Map<String, String> map = super.getApiParams();
        map.put("limit", "100");
        return map;
    }
    
    @Override
    protected String getApiPath() {
        return "api/comments/user";
    }
    
    @Override
    protected CFUserComments parseDataFromJson(JsonNode node) {
        CFUserComments lastcomments = new CFUserComments();
        List<CFComment> comments = JSONUtils.parseJsonArray(node, CFComment.class);
        lastcomments.setComments(comments);
        return lastcomments;
    }}
