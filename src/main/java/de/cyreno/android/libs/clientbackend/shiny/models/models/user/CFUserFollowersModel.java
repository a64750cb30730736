/*
 * Loads the users who follow a user from api/profile/followers/user. The JSON array in the
 * response is parsed into CFUserBasicInfo entries and stored in CFUserFollowers. The request
 * parameters, the id stamping in setData and the TTL of 300000 come from AbstractCFUserModule.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserFollowers;

import java.util.List;

import org.codehaus.jackson.JsonNode;

public class CFUserFollowersModel extends AbstractCFUserModule<CFUserFollowers> {
    
    @Override
    public Class<CFUserFollowers> getDataClass() {
        return CFUserFollowers.class;
    }
    
    @Override
    protected String getApiPath() {
        return "api/profile/followers/user";
    }
    
    @Override
    protected CFUserFollowers parseDataFromJson(JsonNode node) {
        CFUserFollowers followers = new CFUserFollowers();
        // Each follower is parsed as a CFUserBasicInfo, the same type that CFUserModel holds.
        List<CFUserBasicInfo> users = JSONUtils.parseJsonArray(node, CFUserBasicInfo.class);
        followers.setFollowers(users);
        return followers;
    }
}
