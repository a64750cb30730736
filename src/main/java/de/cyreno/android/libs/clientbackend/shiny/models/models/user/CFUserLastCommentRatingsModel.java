/*
 * Comment ratings of a user, with a limit of 100 added to the user_id parameter; the positive and
 * negative variants extend this map further.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import java.util.Map;

public class CFUserLastCommentRatingsModel extends AbstractUserCommentRatingsModel {
    
    @Override
    protected Map<String, String> getApiParams() {
        // Starts from the user_id map built by the parent class and adds to it instead of
        // replacing it.
        Map<String, String> map = super.getApiParams();
        map.put("limit", "100");
        return map;
    }
}
