/*
 * Sends user_id, limit=100 and likes=0 to the comment-ratings endpoint, reusing the parsing and
 * list editing of AbstractUserCommentRatingsModel.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import java.util.Map;

public class CFUserLastNegativeCommentRatingsModel extends CFUserLastCommentRatingsModel {

    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> map = super.getApiParams();
        map.put("likes", "0");
        return map;
    }
    
}
