/*
 * Loads a user's recent check-ins from api/profile/last_checkins/user. The JSON array in the
 * response is parsed into CFComment items and stored in CFUserCheckins, while the parameters, id
 * stamping and TTL come from the base user module.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserCheckins;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class CFUserLastCheckinsModel extends AbstractCFUserModule<CFUserCheckins> {

    @Override
    public Class<CFUserCheckins> getDataClass() {
        return CFUserCheckins.class;
    }

    @Override
    protected String getApiPath() {
        return "api/profile/last_checkins/user";
    }

    @Override
    protected CFUserCheckins parseDataFromJson(JsonNode node) {
        CFUserCheckins checkins = new CFUserCheckins();
        // Check-ins are parsed with the CFComment type, the same type used for comments and
        // mentions.
        List<CFComment> comments = JSONUtils.parseJsonArray(node, CFComment.class);
        checkins.setCheckins(comments);
        return checkins;
    }
}
