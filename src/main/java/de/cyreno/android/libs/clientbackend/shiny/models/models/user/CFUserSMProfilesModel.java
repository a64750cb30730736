/*
 * Social profile data of a user from api/profile/sm_profiles/user. It overrides no parsing, so it
 * relies on the parseDataFromJson it inherits, together with getDataClass.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.models.user;

import de.cyreno.android.libs.clientbackend.shiny.data.CFUserSMProfiles;

public class CFUserSMProfilesModel extends AbstractCFUserModule<CFUserSMProfiles> {
    @Override
    public Class<CFUserSMProfiles> getDataClass() {
        return CFUserSMProfiles.class;
    }

    @Override
    protected String getApiPath() {
        return "api/profile/sm_profiles/user";
    }
    
}
