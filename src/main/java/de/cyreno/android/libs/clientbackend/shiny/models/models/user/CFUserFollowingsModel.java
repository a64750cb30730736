/*
 * Loads the users whom a user follows from api/profile/following/user. The JSON array in the
 * response becomes a list of CFUserBasicInfo held by CFUserFollowings. The user_id parameter, the
 * id stamping in setData and the TTL of 300000 come from AbstractCFUserModule.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserFollowings;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class CFUserFollowingsModel extends AbstractCFUserModule<CFUserFollowings> {
    @Override
    public Class<CFUserFollowings> getDataClass() {
        return CFUserFollowings.class;
    }
    
    @Override
    protected String getApiPath() {
        return "api/profile/following/user";
    }
    
    @Override
    protected CFUserFollowings parseDataFromJson(JsonNode node) {
        CFUserFollowings followings = new CFUserFollowings();
        // Each entry is parsed as a CFUserBasicInfo, just as in the followers model.
        List<CFUserBasicInfo> users = JSONUtils.parseJsonArray(node, CFUserBasicInfo.class);
        followings.setFollowings(users);
        return followings;
    }
}
