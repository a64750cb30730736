/*
 * Show ratings of a user, with limit=100 added to the inherited user_id parameter and the
 * inherited TTL of 300000.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import java.util.Map;

public class CFUserLastShowRatingsModel extends AbstractUserShowRatingsModel {
    
    @Override
    protected Map<String, String> getApiParams() {
        Map<String, String> map = super.getApiParams();
        map.put("limit", "100");
        return map;
    }
}
