/*
 * A per-user data module listing the users this user follows; it starts empty, and the setter
 * swaps the list reference without copying.
 */
package de.cyreno.android.libs.clientbackend.shiny.data;

import java.util.ArrayList;
import java.util.List;

public class CFUserFollowings extends AbstractCFUserDataModule {

    private List<CFUserBasicInfo> followings = new ArrayList<>();

    public List<CFUserBasicInfo> getFollowings() {
        return followings;
    }

    public void setFollowings(List<CFUserBasicInfo> followings) {
        this.followings = followings;
    }
}
