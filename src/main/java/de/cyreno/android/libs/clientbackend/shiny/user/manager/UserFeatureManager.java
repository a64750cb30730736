/*
 * Answers feature checks from the user's locally held special info; isLiveTvEnabled makes no
 * network call.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

public class UserFeatureManager extends AbstractUserManager {

    public UserFeatureManager(CFActingUser user) {
        super(user);
    }

    public boolean isLiveTvEnabled() {
        return user.getSpecialUserInfo().getData().isFeature_livetv_enabled();
    }
}
