/*
 * Loads the ids of the broadcasts a user has checked from api/profile/checked_broadcasts/user. It
 * sends the inherited user_id parameter and stores the ids as a list of strings in
 * CFUserCheckedBroadcasts, with the id stamping and TTL coming from the base module.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserCheckedBroadcasts;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class CFUserCheckedBroadcastsModel extends AbstractCFUserModule<CFUserCheckedBroadcasts> {
    @Override
    public Class<CFUserCheckedBroadcasts> getDataClass() {
        return CFUserCheckedBroadcasts.class;
    }
    
    @Override
    protected String getApiPath() {
        return "api/profile/checked_broadcasts/user";
    }
    
    @Override
    protected CFUserCheckedBroadcasts parseDataFromJson(JsonNode node) {
        CFUserCheckedBroadcasts checkedBroadcasts = new CFUserCheckedBroadcasts();
        // Each array element is read as a plain string id instead of as an object.
        List<String> ids = JSONUtils.parseJsonArray(node, String.class);
        checkedBroadcasts.setBroadcastIds(ids);
        return checkedBroadcasts;
    }
}
