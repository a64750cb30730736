/*
 * A user model built locally from fixed basic info instead of fetched data, carrying LOCAL_ID as
 * its user id.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;

public class CFLocalUser extends CFUserModel {
    /**
     * The user id written into the local user's basic info.
     */
    public static final String LOCAL_ID = "__local";

    public CFLocalUser() {
        super(createLocalUserInfo());
    }

    /**
     * Called from the constructor's super call, so it has to be static.
     */
    private static CFUserBasicInfo createLocalUserInfo() {
        CFUserBasicInfo userInfo = new CFUserBasicInfo();
        userInfo.setBio("Local user");
        userInfo.setUser_screen_name("Local User");
        userInfo.setUser_id(LOCAL_ID);

        return userInfo;
    }
}
